/*
 * Looks up global payout currencies by payout currency, transfer type and payout method, or lists
 * them by status.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CardGlobalCurrenciesRepository extends BaseRepository<CardGlobalCurrenciesTable> {
    /**
     * Spring Data binds the parameters by position, so firstCurrencyId, firstTypeId and
     * firstFiValue fill payoutCurrency, transferTypeId and payoutMethodId in that order.
     */
    CardGlobalCurrenciesTable findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId(String firstCurrencyId, String firstTypeId, String firstFiValue);

    List<CardGlobalCurrenciesTable> findAllByStatus(String status);
}
