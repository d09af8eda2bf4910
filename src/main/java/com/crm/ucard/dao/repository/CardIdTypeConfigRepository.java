/*
 * Looks up ID-type configuration rows by code or by id, each under a pessimistic write lock held
 * until the caller's transaction ends.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardIdTypeConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardIdTypeConfigRepository extends BaseRepository<CardIdTypeConfigTable> {

    /**
     * Expects at most one row per code; Spring Data throws when several rows match.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardIdTypeConfigTable findByCode(String code);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardIdTypeConfigTable findFirstById(Long id);
}
