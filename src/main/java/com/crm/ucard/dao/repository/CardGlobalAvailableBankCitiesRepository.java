/*
 * Spring repository over the global available bank cities table, adding no query methods beyond
 * the shared BaseRepository.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalAvailableBankCitiesRepository extends BaseRepository<CardGlobalAvailableBankCitiesTable> {
}
