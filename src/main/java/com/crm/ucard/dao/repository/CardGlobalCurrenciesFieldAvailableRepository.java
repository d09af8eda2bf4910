/*
 * Spring repository over the currency field availability table, adding one derived query that
 * lists every row linked to a given field id.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldAvailableTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalCurrenciesFieldAvailableRepository extends BaseRepository<CardGlobalCurrenciesFieldAvailableTable> {

    List<CardGlobalCurrenciesFieldAvailableTable> findAllByFieldId(Long id);
}
