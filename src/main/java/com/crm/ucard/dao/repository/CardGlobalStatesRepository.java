/*
 * Spring repository over the global states table, adding nothing to the shared BaseRepository.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalStatesTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalStatesRepository extends BaseRepository<CardGlobalStatesTable> {
}
