/*
 * Spring repository over the global currency field table, adding one derived query that lists
 * every field row belonging to a given payout currency id.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalCurrenciesFieldRepository extends BaseRepository<CardGlobalCurrenciesFieldTable> {

    List<CardGlobalCurrenciesFieldTable> findAllByPayoutCurrencyId(Long id);
}
