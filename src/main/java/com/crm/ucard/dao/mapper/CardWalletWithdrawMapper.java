/*
 * Pages wallet withdrawals. countList totals the rows that match a CardWalletWithdrawPageEntity,
 * and pageList returns one page of UcardWalletWithdrawDto rows for that same filter.
 */
package com.crm.ucard.dao.mapper;

import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Classname CardWalletWithdrawMapper
 * @Description ucard_wallet_withdraw
 */
@Repository
public interface CardWalletWithdrawMapper {

    Integer countList(CardWalletWithdrawPageEntity cardWalletWithdrawPageEntity);

    List<UcardWalletWithdrawDto> pageList(CardWalletWithdrawPageEntity cardWalletWithdrawPageEntity);

}
