/*
 * Loads a wallet deposit row by id under a pessimistic write lock, held until the surrounding
 * transaction ends, for callers that update it.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletDepositTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardWalletDepositRepository extends BaseRepository<UcardWalletDepositTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardWalletDepositTable findFirstById(Long id);
}
