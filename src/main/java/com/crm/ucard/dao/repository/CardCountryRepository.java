/*
 * Spring repository over the card country table, with only what the shared BaseRepository
 * provides.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardCountryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardCountryRepository extends BaseRepository<CardCountryTable> {
}
