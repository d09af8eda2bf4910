/*
 * Reads card config rows by a list of codes or by one code without a lock, and by one code under a
 * write lock held until the caller's transaction ends.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface SysUcardConfigRepository extends BaseRepository<SysUcardConfigTable> {

    List<SysUcardConfigTable> getByCodeIn(List<String> codes);

    SysUcardConfigTable getByCode(String code);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    SysUcardConfigTable findFirstByCode(String code);
}
