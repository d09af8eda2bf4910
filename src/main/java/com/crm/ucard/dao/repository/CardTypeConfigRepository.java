/*
 * Reads a card type's configuration row by card type id, either locked for writing through
 * findByCardTypeId or as a plain read through getByCardTypeId.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardTypeConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardTypeConfigRepository  extends BaseRepository<CardTypeConfigTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardTypeConfigTable findByCardTypeId(Integer cardTypeId);

    CardTypeConfigTable getByCardTypeId(Integer cardTypeId);
}
