/*
 * Fetches an operation row by merchant order number under a pessimistic write lock, so concurrent
 * transactions on the same order run one after another.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardOperateRepository extends BaseRepository<CardOperateTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardOperateTable findByMerchantOrderNo(String merchantOrderNo);
}
