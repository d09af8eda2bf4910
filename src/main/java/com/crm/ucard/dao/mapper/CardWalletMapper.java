/*
 * Reads a single wallet balance as a BigDecimal, keyed by the given duid.
 */
package com.crm.ucard.dao.mapper;

import java.math.BigDecimal;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWalletMapper
 * @Description ucard_wallet
 */
@Repository
public interface CardWalletMapper {

    BigDecimal getBalance(Long duid);

}
