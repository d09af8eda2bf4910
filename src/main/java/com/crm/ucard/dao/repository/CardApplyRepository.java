/*
 * Looks up card applications by order number, id, card number, merchant order numbers, serial and
 * refund serial. Seven of these ten lookups take a pessimistic write lock, which serialises
 * concurrent updates to the same application inside transactions. getByOrderNo,
 * getByMerchantOrderNo and getFirstByUniqueIdAndCardTypeIdAndHolderStatus read without a lock.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardApplyRepository
 * @Description card_apply
 */
@Repository
public interface CardApplyRepository extends BaseRepository<CardApplyTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable findByOrderNo(String orderNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable findFirstById(Long id);

    /**
     * Uses the same key as findByOrderNo but takes no lock, so it does not wait for writers.
     */
    CardApplyTable getByOrderNo(String orderNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable getByCardNo(String cardNo);

    CardApplyTable getByMerchantOrderNo(String merchantOrderNo);

    /**
     * Takes the newest row by addTime among those with this holder merchant order number and locks
     * it.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable findFirstByHolderMerchantOrderNoOrderByAddTimeDesc(String merchantOrderNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable getBySerial(String serial);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable getByRefundSerial(String refundSerial);

    /**
     * Returns the first match with no ordering, so if several rows match, which one comes back is
     * unspecified.
     */
    CardApplyTable getFirstByUniqueIdAndCardTypeIdAndHolderStatus(String uniqueId, Integer cardTypeId, String holderStatus);


    /**
     * Matches only when the card is in the given status. Otherwise it returns null.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardApplyTable getByCardNoAndStatus(String cardNo, String status);
}
