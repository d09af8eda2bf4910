/*
 * Holds the available bank city rows. deleteAll clears them, batchSave writes a list, and
 * queryAllByCountryAndPayoutCurrency reads the cities for one country and payout currency.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: 可用银行城市表
 */
@Repository
public interface CardGlobalAvailableBankCitiesMapper {

    void batchSave(List<CardGlobalAvailableBankCitiesTable> collect);

    void deleteAll();

    List<CardBankCitiesDto> queryAllByCountryAndPayoutCurrency(@Param("country") String country, @Param("payoutCurrency") String payoutCurrency);
}
