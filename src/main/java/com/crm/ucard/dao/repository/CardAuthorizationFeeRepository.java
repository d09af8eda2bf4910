/*
 * Spring repository over the card authorization fee table, built on the shared BaseRepository with
 * no extra queries.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardAuthorizationFeeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CardAuthorizationFeeRepository extends BaseRepository<CardAuthorizationFeeTable> {
}
