/*
 * Mapper for currency field availability rows, offering only a batch save of a list and a delete
 * of every row.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldAvailableTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardCurrenciesFieldAvailableMapper {

    void batchSave(List<CardGlobalCurrenciesFieldAvailableTable> list);

    void deleteAll();
}
