/*
 * Finds password-reset rows. The newest one for a card and user is read without a lock, and a
 * lookup by merchant order number takes a write lock.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardPasswordResetTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardPasswordResetRepository extends BaseRepository<CardPasswordResetTable> {

    /**
     * Descending add time makes First pick the latest row.
     */
    CardPasswordResetTable findFirstByCardNoAndUniqueIdOrderByAddTimeDesc(String cardNo, String uniqueId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardPasswordResetTable findFirstByMerchantOrderNo(String merchantOrderNo);

}
