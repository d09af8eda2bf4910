package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 钱包记录Repository
 */
@Repository
public interface UcardWalletRecordRepository extends BaseRepository<UcardWalletRecordTable> {
    /**
     * 按订单号查询
     *
     * @param orderNo orderNo
     * @return UcardWalletRecordTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletRecordTable findFirstByOrderNo(String orderNo);

}
