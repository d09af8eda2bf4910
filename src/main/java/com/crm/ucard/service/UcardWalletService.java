/*
 * Declares UCard wallet deposit and withdrawal; both take the same CardDepositEntity, return a
 * BaseResultDto and may throw any Exception.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.ucard.CardDepositEntity;

public interface UcardWalletService {

    BaseResultDto ucardWalletDeposit(CardDepositEntity cardDepositEntity) throws Exception;

    BaseResultDto ucardWalletWithdraw(CardDepositEntity cardDepositEntity) throws Exception;

}
