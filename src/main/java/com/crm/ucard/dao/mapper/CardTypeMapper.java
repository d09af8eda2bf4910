/*
 * Reads and writes card types. Reads are a paged count and list, a list of enabled types only, and
 * a lookup by id. Writes are batchSave and deleteByCardCategory.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.entity.ucard.CardTypePageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardTypeMapper
 * @Description ucard_card_type, ucard_card_type_rate_info
 */
@Repository
public interface CardTypeMapper {

    /***
     * 总数
     */
    Integer countList(CardTypePageEntity cardTypePageEntity);
    /***
     * 列表
     */
    List<CardTypeDto> pageList(CardTypePageEntity cardTypePageEntity);

    /**
     * Takes no argument, so the enabled filter is fixed inside the query.
     */
    List<CardTypeDto> getByEnableStatus();

    CardTypeDto getByCardTypeId(Integer id);

    void batchSave(List<CardTypeTable> saveList);

    /**
     * Deletes by category rather than by id, so one call removes every card type in that category.
     */
    void deleteByCardCategory(Integer cardCategory);
}
