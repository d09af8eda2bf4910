/*
 * Loads a withdrawal row by merchant order number under a pessimistic write lock. A second row
 * with the same number makes the lookup throw.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardWithdrawRepository extends BaseRepository<CardWithdrawTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardWithdrawTable findByMerchantOrderNo(String merchantOrderNo);

}
