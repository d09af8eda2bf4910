/*
 * Declares queries for the payout method field table. deleteAll and batchSave write its rows,
 * getDistinctAll returns WasabiFieldParamsDto rows, and findAllByCurrencies returns the fields for
 * one payout currency, transfer type, payout method and field type.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldParamsDto;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesFieldTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 可用支付方式字段表
 */
@Repository
public interface CardGlobalCurrenciesFieldMapper {

    void deleteAll();

    List<WasabiFieldDto> findAllByCurrencies(@Param("payoutCurrency") String payoutCurrency, @Param("transferTypeId") String transferTypeId, @Param("payoutMethodId") String payoutMethodId, @Param("fieldType") String fieldType);

    List<WasabiFieldParamsDto> getDistinctAll();

    void batchSave(List<CardGlobalCurrenciesFieldTable> list);
}
