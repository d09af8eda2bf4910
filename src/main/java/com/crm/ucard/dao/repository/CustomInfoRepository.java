package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface CustomInfoRepository extends BaseRepository<CustomInfoTable> {
    CustomInfoTable findFirstByEmailAndPassword(String email, String password);
    CustomInfoTable findFirstByIdAndPassword(Long id, String password);
    /**
     * EmailNotNull stops a null argument from matching customers that have no email.
     */
    CustomInfoTable getFirstByEmailNotNullAndEmail(String email);

    /**
     * Locked by id; getFirstById below is the unlocked read.
     * The lock lasts the caller's transaction, or this read alone where the caller has none.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Transactional
    CustomInfoTable findFirstById(Long id);

    CustomInfoTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomInfoTable findFirstByCId(Long cId);
}
