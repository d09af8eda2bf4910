/*
 * Mapper for the global transaction currency rows: batch-save and delete-all for refreshing the
 * table, plus a filtered count and page query for listing.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.entity.ucard.CardCurrenciesPageListEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Description 交易币种
 */
@Repository
public interface CardAvailableCurrenciesMapper {

    void batchSave(List<CardGlobalCurrenciesTable> list);

    void deleteAll();

    /**
     * countList and pageList take the same filter entity, so one entity can supply both the total
     * and the matching page of rows.
     */
    Integer countList(CardCurrenciesPageListEntity entity);

    List<WasabiAvailableCurrenciesListDto> pageList(CardCurrenciesPageListEntity entity);
}
