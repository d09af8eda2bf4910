/*
 * Exposes only the generic persistence operations inherited from BaseRepository for submit rows,
 * and declares no queries of its own.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalSubmitTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalSubmitRepository extends BaseRepository<CardGlobalSubmitTable> {
}
