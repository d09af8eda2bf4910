/*
 * Reads system config rows by one code or a list of codes without a lock, and by one code with a
 * write lock through findFirstByCode.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface SysConfigRepository extends BaseRepository<SysConfigTable> {
    List<SysConfigTable> getByCodeIn(List<String> code);
    SysConfigTable getByCode(String code);
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    SysConfigTable findFirstByCode(String code);
}
