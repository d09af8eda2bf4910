/*
 * Declares card application queries: a paged count and list on CardApplyPageEntity, and single-row
 * lookups by id, by uniqueId with card type, by card number, and by uniqueId alone. It also
 * returns a list of every card number already in use.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 卡片信息申请表
 */
@Repository
public interface CardApplyMapper {

    Integer countList(CardApplyPageEntity pageEntity);

    List<CardApplyDto> pageList(CardApplyPageEntity pageEntity);

    CardApplyTable findByUniqueIdAndCardTypeId(@Param("uniqueId") String uniqueId, @Param("cardTypeId") Integer cardTypeId);

    CardApplyDto findById(BaseEntity entity);

    CardApplyTable cardNumberVerify(String cardNumber);

    CardApplyTable findByUniqueIdAndHolderIdNotNullAndHolderStatusIsReject(@Param("uniqueId") String uniqueId);

    List<String> queryAllUsedCardNumber();

}
