/*
 * Fetches privacy-policy entries by id or by type. Both lookups take a pessimistic write lock, so
 * callers must run them inside a transaction.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardAppPrivacyPolicyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardAppPrivacyPolicyRepository
 * @Description ucard_app_privacy_policy
 */
@Repository
public interface CardAppPrivacyPolicyRepository extends BaseRepository<CardAppPrivacyPolicyTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppPrivacyPolicyTable findFirstById(Long id);

    /**
     * Returns the first row for the type. If several rows share a type, the one chosen is
     * unspecified, because there is no ordering.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardAppPrivacyPolicyTable findFirstByType(String type);

}
