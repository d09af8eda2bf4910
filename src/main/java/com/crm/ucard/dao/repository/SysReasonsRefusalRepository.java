/*
 * Reads a refusal reason row by id. findFirstById takes a pessimistic write lock and getFirstById
 * reads without one.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface SysReasonsRefusalRepository extends BaseRepository<SysReasonsRefusalTable>{

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    SysReasonsRefusalTable findFirstById(Long id);
    SysReasonsRefusalTable getFirstById(Long id);
}
