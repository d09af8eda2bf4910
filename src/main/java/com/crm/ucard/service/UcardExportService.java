/*
 * Declares the UCard export operations the backend calls to pull records for download. Every
 * method takes one filter entity for a single record kind: merchant users, KYC submissions, card
 * applications, cards, card transactions, recharges, wallet records, lifecycle operations, global
 * transfers, 3DS transactions, card withdrawals, and wallet deposits and withdrawals. Every method
 * returns the matching rows as a plain List inside a BaseResultDto, rather than the
 * ResultWithPagerDto the query services use, so callers get the whole result in one object.
 * Business failures are reported through ServiceException. The methods share no state and need no
 * particular call order.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.Card3dsTransactionDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.dto.ucard.CardOperateDto;
import com.crm.rely.backend.core.dto.ucard.CardRechargeOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.ucard.CardWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.entity.ucard.Card3dsTransactionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardOperatePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardRechargePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardTransacOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.MerchantUserPageEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * UCard 导出相关服务接口
 */
public interface UcardExportService {

    /**
     * 商户用户信息导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<MerchantUserDto>> merchantUserListExport(MerchantUserPageEntity entity) throws ServiceException;

    /**
     * 商户认证信息提交记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardKycStatusDto>> merchantKycListExport(CardKycStatusPageEntity entity) throws ServiceException;

    /**
     * 创建Card申请记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardApplyDto>> cardApplyListExport(CardApplyPageEntity entity) throws ServiceException;

    /**
     * 卡片列表信息导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<UcardCardDto>> cardListExport(CardPageEntity entity) throws ServiceException;

    /**
     * 卡交易明细导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardTransacOrderDto>> cardTransacRecordExport(CardTransacOrderPageEntity entity) throws ServiceException;

    /**
     * 卡Card充值列表信息导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardRechargeOrderDto>> cardRechargeListExport(CardRechargePageEntity entity) throws ServiceException;

    /**
     * 卡钱包操作记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardWalletRecordDto>> cardWalletRecordExport(CardWalletRecordPageEntity entity) throws ServiceException;

    /**
     * 卡生命周期操作记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardOperateDto>> cardOperateRecordExport(CardOperatePageEntity entity) throws ServiceException;

    /**
     * 全球转账记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<GlobalOrderDto>> globalOrderListExport(GlobalOrderPageEntity entity) throws ServiceException;

    /**
     * 3ds交易记录导出
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<Card3dsTransactionDto>> card3dsTransactionListExport(Card3dsTransactionPageEntity entity) throws ServiceException;



    /**
     * Exports card withdrawal records that match the CardWithdrawPageEntity filter, returned as a
     * CardWithdrawDto list in the same BaseResultDto wrapper as the other exports.
     */
    BaseResultDto<List<CardWithdrawDto>> cardWithdrawListExport(CardWithdrawPageEntity entity) throws ServiceException;

    /**
     * Exports wallet deposit records that match the CardWalletDepositPageEntity filter; the rows
     * come back as UcardWalletDepositDto, not as a Card-prefixed DTO.
     */
    BaseResultDto<List<UcardWalletDepositDto>> walletDepositListExport(CardWalletDepositPageEntity entity) throws ServiceException;

    /**
     * Exports wallet withdrawal records that match the CardWalletWithdrawPageEntity filter; the
     * rows come back as UcardWalletWithdrawDto inside a BaseResultDto.
     */
    BaseResultDto<List<UcardWalletWithdrawDto>> walletWithdrawListExport(CardWalletWithdrawPageEntity entity) throws ServiceException;

}
