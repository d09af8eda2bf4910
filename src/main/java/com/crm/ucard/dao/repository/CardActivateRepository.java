/*
 * Looks up a card activation by merchant order number and takes a pessimistic write lock on the
 * returned row.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardActivateRepository
 * @Description card_activate
 */
@Repository
public interface CardActivateRepository extends BaseRepository<CardActivateTable> {

    /**
     * The lock lasts until the caller's transaction ends, so concurrent callers with the same
     * order number run one after another.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardActivateTable findByMerchantOrderNo(String merchantOrderNo);
}
