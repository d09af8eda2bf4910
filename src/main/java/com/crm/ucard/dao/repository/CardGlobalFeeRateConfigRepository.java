/*
 * Reads fee-rate configs, either by type alone or by payout currency, transfer type, payout method
 * and type. The four-key lookup comes in a locked form and an unlocked form.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardFeeRateConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardGlobalFeeRateConfigRepository
 */
@Repository
public interface CardGlobalFeeRateConfigRepository extends BaseRepository<CardFeeRateConfigTable> {
    /**
     * Single-result query on type only. If several rows share a type, it fails.
     */
    CardFeeRateConfigTable findByType(String type);

    /**
     * Locks the matching row for writing, so it needs an open transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardFeeRateConfigTable findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodIdAndType(String firstCurrencyId, String firstTypeId, String firstFiValue, String type);

    /**
     * Uses the same keys as the locked lookup above but takes no lock.
     */
    CardFeeRateConfigTable getByPayoutCurrencyAndTransferTypeIdAndPayoutMethodIdAndType(String firstCurrencyId, String firstTypeId, String firstFiValue, String type);
}
