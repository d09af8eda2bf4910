/*
 * Reads payment order rows. The lookup by order number takes a pessimistic write lock on the row,
 * while the id lookup is a plain read.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalPaymentOrderTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.data.jpa.repository.Lock;

@Mapper
public interface CardGlobalPaymentOrderRepository extends BaseRepository<CardGlobalPaymentOrderTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardGlobalPaymentOrderTable findByOrderNo(Long orderNo);

    CardGlobalPaymentOrderTable getFirstById(Long id);

}
