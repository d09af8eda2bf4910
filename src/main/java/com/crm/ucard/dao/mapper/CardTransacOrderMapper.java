/*
 * Pages card transaction orders. countList totals the rows that match a
 * CardTransacOrderPageEntity, and pageList returns one page of CardTransacOrderDto for that same
 * filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardTransacOrderMapper
 * @Description card_transac_order
 */
@Repository
public interface CardTransacOrderMapper {

    Integer countList(CardTransacOrderPageEntity cardTransacOrderPageEntity);

    List<CardTransacOrderDto> pageList(CardTransacOrderPageEntity cardTransacOrderPageEntity);
}
