/*
 * MyBatis mapper for the global list of available bank cities: batch-save a list of table rows,
 * delete all rows, and query city DTOs by country and payout currency.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalAvailableBankCitiesTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CardAvailableBankCitiesMapper {

    void batchSave(List<CardGlobalAvailableBankCitiesTable> list);

    void deleteAll();

    List<CardBankCitiesDto> queryAllByCountryAndPayoutCurrency(@Param("country") String country, @Param("payoutCurrency") String payoutCurrency);
}
