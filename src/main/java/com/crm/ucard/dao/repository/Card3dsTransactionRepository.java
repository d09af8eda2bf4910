/*
 * Gives Card3dsTransactionTable the inherited BaseRepository operations and adds no queries of its
 * own.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.Card3dsTransactionTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface Card3dsTransactionRepository extends BaseRepository<Card3dsTransactionTable> {
}
