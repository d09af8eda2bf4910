/*
 * Pages wallet deposits. countList totals the rows that match a CardWalletDepositPageEntity, and
 * pageList returns one page of UcardWalletDepositDto rows for that same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWalletDepositMapper
 * @Description ucard_wallet_deposit
 */
@Repository
public interface CardWalletDepositMapper {

    Integer countList(CardWalletDepositPageEntity cardWalletDepositPageEntity);

    List<UcardWalletDepositDto> pageList(CardWalletDepositPageEntity cardWalletDepositPageEntity);

}
