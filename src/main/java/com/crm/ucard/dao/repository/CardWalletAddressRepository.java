/*
 * Reads wallet address rows by owner, chain and reset flag, by address and chain, or by id. Only
 * getFirstByAddressAndBlockchain skips the write lock that the other three take.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardWalletAddressTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardWalletAddressRepository extends BaseRepository<CardWalletAddressTable> {

    /**
     * A null isReset matches rows whose flag is null, not rows with any flag.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardWalletAddressTable findFirstByUniqueIdAndBlockchainAndIsReset(String uniqueId, String blockchain, Boolean isReset);


    CardWalletAddressTable getFirstByAddressAndBlockchain(String address, String blockchain);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardWalletAddressTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardWalletAddressTable findFirstByAddressAndBlockchain(String address, String blockchain);

}
