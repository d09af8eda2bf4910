/*
 * Reads currency-conversion rate configs. It locks by id or by a list of ids, checks whether a
 * currency, convert-currency and type combination exists, and fetches the enabled rate for a pair
 * with or without a type.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardBlockchainRateConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * @Classname CardBlockchainRateConfigRepository
 * @Description ucard_blockchain_rate_config
 */
@Repository
public interface CardBlockchainRateConfigRepository extends BaseRepository<CardBlockchainRateConfigTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CardBlockchainRateConfigTable findFirstById(Long id);

    /**
     * Locks every returned row until the transaction ends, so two callers with overlapping id
     * lists wait on each other.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CardBlockchainRateConfigTable> findAllByIdIn(List<Long> ids);

    /**
     * Checks all three columns together, so the same currency pair may exist once for each type.
     */
    boolean existsByCurrencyAndConvertCurrencyAndType(String currency, String convertCurrency, String type);

    /**
     * Has no type filter. If two enabled rows share the pair and differ only in type, this
     * single-result query fails with an incorrect-result-size error.
     */
    CardBlockchainRateConfigTable getByCurrencyAndConvertCurrencyAndEnableStatus(String currency, String convertCurrency, Integer enableStatus);

    /**
     * Adds type to the match, so it picks one row when a pair has several types.
     */
    CardBlockchainRateConfigTable getByTypeAndCurrencyAndConvertCurrencyAndEnableStatus(String type, String currency, String convertCurrency, Integer enableStatus);
}
