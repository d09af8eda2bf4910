/*
 * Declares queries for token exchange rates: a paged count and list on
 * CardBlockchainRateConfigPageEntity, an insert, and a single rate lookup by convert currency and
 * blockchain.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.CardBlockchainConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainRateConfigDto;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigPageEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: crm
 * @description: token 汇率 管理
 */
@Repository
public interface CardBlockchainRateConfigMapper {

    Integer countList(CardBlockchainRateConfigPageEntity pageEntity);

    List<CardBlockchainRateConfigDto> pageList(CardBlockchainRateConfigPageEntity pageEntity);

    void insert(CardBlockchainRateConfigAddEntity entity);

    /**
     * Returns one CardBlockchainConfigDto for the given convertCurrency and blockchain. Under
     * MyBatis, no matching row gives null and more than one matching row throws.
     */
    CardBlockchainConfigDto findExchangeRateByConvertCurrencyAndBlockchain(@Param("convertCurrency") String convertCurrency, @Param("blockchain") String blockchain);
}
