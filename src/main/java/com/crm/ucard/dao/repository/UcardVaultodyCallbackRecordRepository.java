/*
 * Repository for callback records, used to check whether a record with a given transaction id
 * already exists.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardVaultodyCallbackRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * findFirstByTransactionId takes a pessimistic write lock, so it must run inside a transaction,
 * and other callers locking the same row wait until that transaction ends.
 */
@Repository
public interface UcardVaultodyCallbackRecordRepository extends BaseRepository<UcardVaultodyCallbackRecordTable> {

    /**
     * 根据 transactionId 查询 交易记录是否存在
     *
     * @param transactionId transactionId
     * @return UcardVaultodyCallbackRecordTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardVaultodyCallbackRecordTable findFirstByTransactionId(String transactionId);
}
