/*
 * Fetches global orders by deduction or refund merchant order number, by id, or by order number.
 * Every lookup takes a pessimistic write lock except getFirstById.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalOrderRepository extends BaseRepository<CardGlobalOrderTable> {
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalOrderTable findByDeductionMerchantOrderNo(String deductionMerchantOrderNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalOrderTable findFirstById(Long id);

    /**
     * Unlocked read by id, for callers that do not update the row.
     */
    CardGlobalOrderTable getFirstById(Long id);
    /**
     * The parameter named merchantOrderNo is bound by position to refundMerchantOrderNo.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalOrderTable findByRefundMerchantOrderNo(String merchantOrderNo);
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalOrderTable findByOrderNo(String orderNo);
}
