/*
 * Loads a card number row by its number under a pessimistic write lock, so concurrent transactions
 * that read the same number wait for each other.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface UcardCardNumberRepository extends BaseRepository<UcardCardNumberTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    UcardCardNumberTable findByCardNumber(String cardNumber);
}
