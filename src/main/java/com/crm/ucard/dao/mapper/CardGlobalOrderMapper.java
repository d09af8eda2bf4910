package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 全球订单表
 */
@Repository
public interface CardGlobalOrderMapper {


    Integer countList(GlobalOrderPageEntity pageEntity);

    List<GlobalOrderDto> pageList(GlobalOrderPageEntity pageEntity);

    /**
     * Returns a single BigDecimal rather than a list. The result is zero when no row matches.
     */
    BigDecimal findAllByCId(@Param("cId") Long cId, @Param("payoutCurrency") String payoutCurrency, @Param("transferType") String transferType, @Param("payoutMethod") String payoutMethod);

    /**
     * Uses the same page entity as the paged list.
     */
    GlobalOrderSumDto globalOrderSum(GlobalOrderPageEntity pageEntity);
}
