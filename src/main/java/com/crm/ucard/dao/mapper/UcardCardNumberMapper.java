/*
 * Pages card numbers and bulk-inserts them. countList and pageList share one CardNumberPageEntity
 * filter, and batchSave stores many UcardCardNumberTable rows in one call.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname UcardCardNumberMapper
 * @Description ucard_card_number
 */
@Repository
public interface UcardCardNumberMapper {

    Integer countList(CardNumberPageEntity cardNumberPageEntity);

    List<CardNumberDto> pageList(CardNumberPageEntity cardNumberPageEntity);

    /**
     * Takes the whole list at once instead of one row per call.
     */
    void batchSave(List<UcardCardNumberTable> ucardCardNumbers);

}
