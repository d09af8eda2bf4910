/*
 * Reads recharge order rows by merchant order number, id, or card number plus recharge type. All
 * of them except the status-filtered lookup lock the row for writing.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.data.jpa.repository.Lock;

@Mapper
public interface CardRechargeOrderRepository extends BaseRepository<CardRechargeOrderTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardRechargeOrderTable findByMerchantOrderNo(String merchantOrderNo);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardRechargeOrderTable getFirstById(Long id);

    /**
     * Status and recharge type are compared as strings. With no order clause, the database decides
     * which of several matches comes first.
     */
    CardRechargeOrderTable getFirstByCardNoAndStatusAndRechargeType(String cardNo, String status, String rechargeType);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardRechargeOrderTable getFirstByCardNoAndRechargeType(String cardNo, String rechargeType);
}
