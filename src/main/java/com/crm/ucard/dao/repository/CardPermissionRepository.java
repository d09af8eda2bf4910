/*
 * Reads permission rows, either one by id under a write lock or every row whose enable status
 * equals the given value.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardPermissionTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardPermissionRepository  extends BaseRepository<CardPermissionTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardPermissionTable getFirstById(Long id);

    /**
     * Returns an empty list, not null, when nothing matches.
     */
    List<CardPermissionTable> findByEnableStatus(Integer enableStatus);
}
