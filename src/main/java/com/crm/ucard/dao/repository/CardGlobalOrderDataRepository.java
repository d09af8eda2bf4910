/*
 * Reads global order data. It lists every row for an order number and fetches one row by order
 * number and rfi id under a pessimistic write lock.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardGlobalOrderDataRepository
 */
@Repository
public interface CardGlobalOrderDataRepository extends BaseRepository<CardGlobalOrderDataTable> {
    List<CardGlobalOrderDataTable> findAllByOrderNo(String orderNo);

    /**
     * If more than one row has the same orderNo and rfiId, this single-result lookup fails. The
     * lock is held until the transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalOrderDataTable findByOrderNoAndRfiId(String orderNo, String rfiId);

}
