/*
 * Offers only the inherited generic persistence operations for login history rows, with no queries
 * of its own.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomLoginHistoryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomLoginHistoryRepository extends BaseRepository<CustomLoginHistoryTable> {

}
