/*
 * Reads transaction orders by card number, id, card plus trade number, or merchant order number.
 * The last two lock the row for writing; the list and id lookups do not.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardTransacOrderRepository extends BaseRepository<CardTransacOrderTable> {

    /**
     * Returns the orders of every listed card number together in one query.
     */
    List<CardTransacOrderTable> findByCardNoIn(List<String> cardNoList);
    List<CardTransacOrderTable> findByCardNo(String cardNo);

    CardTransacOrderTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardTransacOrderTable findByCardNoAndTradeNo(String cardNo, String tradeNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardTransacOrderTable findByMerchantOrderNo(String merchantOrderNo);


}
