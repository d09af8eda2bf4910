package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletWithdrawTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 钱包提现Repository
 */
@Repository
public interface UcardWalletWithdrawRepository extends BaseRepository<UcardWalletWithdrawTable> {

    /**
     * 根据 id 查询
     *
     * @param id id
     * @return UcardWalletWithdrawTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletWithdrawTable findFirstById(Long id);

    /**
     * 根据 requestId 查询
     *
     * @param requestId requestId
     * @return UcardWalletWithdrawTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletWithdrawTable findFirstByRequestId(String requestId);

    /**
     * 根据 address, blockchain 查询
     *
     * @param address    address
     * @param blockchain blockchain
     * @return UcardWalletWithdrawTable
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletWithdrawTable findFirstByAddressAndBlockchain(String address, String blockchain);

}
