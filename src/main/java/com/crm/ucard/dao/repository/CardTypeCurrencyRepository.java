/*
 * Spring repository for the links between card types and currencies, with lookups by card type id
 * and bulk removal by card category.
 */
package com.crm.ucard.dao.repository;

import com.crm.rely.backend.core.pojo.table.ucard.CardTypeCurrencyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * findByCardTypeId returns every match; the single-result form expects at most one row per card
 * type id.
 */
@Repository
public interface CardTypeCurrencyRepository extends BaseRepository<CardTypeCurrencyTable> {

    /**
     * by cardTypeId
     */
    List<CardTypeCurrencyTable> findByCardTypeId(Integer cardTypeId);

    /**
     * by cardTypeId
     */
    CardTypeCurrencyTable findCardTypeCurrencyTableByCardTypeId(Integer cardTypeId);

    /**
     * Derived delete that removes every row whose cardCategory equals the argument.
     */
    void deleteByCardCategory(Integer cardCategory);
}
