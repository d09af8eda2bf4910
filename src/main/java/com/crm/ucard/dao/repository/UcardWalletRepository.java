package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * Here the prefix does not show locking. Only getFirstByCId reads without a lock; findFirstByCId,
 * getFirstById and getFirstByUniqueId all take a pessimistic write lock and need a transaction.
 */
@Repository
public interface UcardWalletRepository extends BaseRepository<UcardWalletTable> {

    /**
     * 根据 cId 查询钱包
     *
     * @param cId cId
     * @return UcardWalletTable
     */
    UcardWalletTable getFirstByCId(Long cId);

    /**
     * 根据 cId 查询钱包
     *
     * @param cId cId
     * @return UcardWalletTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletTable findFirstByCId(Long cId);

    /**
     * 根据 id 查询钱包
     *
     * @param walletId id
     * @return UcardWalletTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletTable getFirstById(Long walletId);

    /**
     * 根据  uid 查询钱包
     *
     * @param walletUid walletUid
     * @return
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletTable getFirstByUniqueId(String walletUid);

}
