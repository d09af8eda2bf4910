/*
 * Pages card operations. countList gives the number of rows that match a CardOperatePageEntity,
 * and pageList returns one page of them, so both calls take the same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardOperateMapper
 * @Description ucard_business, card_apply
 */
@Repository
public interface CardOperateMapper {

    Integer countList(CardOperatePageEntity cardOperatePageEntity);

    List<CardOperateDto> pageList(CardOperatePageEntity cardOperatePageEntity);

}
