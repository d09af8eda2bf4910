/*
 * Looks up KYC status rows by unique id, card type, status or id. Four of the five lookups lock
 * the returned row for writing, and getFirstByUniqueIdAndStatus is the unlocked twin of the status
 * lookup.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CardKycStatusRepository extends BaseRepository<CardKycStatusTable> {

    /**
     * Arguments bind by position, so unionId fills the UniqueId condition despite its name.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardKycStatusTable findByUniqueIdAndCardTypeId(String unionId, Integer cardTypeId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardKycStatusTable findFirstByUniqueIdAndStatus(String unionId, Integer status);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardKycStatusTable findFirstByUniqueId(String unionId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardKycStatusTable findFirstById(Long id);

    CardKycStatusTable getFirstByUniqueIdAndStatus(String unionId, Integer status);
}
