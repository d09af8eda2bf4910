/*
 * Each method serves an export by reusing the filtered pageList query that the matching list
 * screen uses. It clears the entity's page value first and wraps whatever list comes back in a
 * success result. Several methods also replace the entity's endDate with
 * DateUtil.operationDay(endDate, 1) before querying. The global order export additionally rewrites
 * two coded fields on each row through enum lookups. All of these changes are made on the caller's
 * own entity object, so they remain visible after the call returns.
 */
package com.crm.ucard.service.impl;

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
import com.crm.rely.backend.core.enums.GlobalPayoutMethodEnum;
import com.crm.rely.backend.core.enums.GlobalTransferTypeEnum;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.ucard.dao.mapper.Card3dsTransactionMapper;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.mapper.CardGlobalOrderMapper;
import com.crm.ucard.dao.mapper.CardKycStatusMapper;
import com.crm.ucard.dao.mapper.CardMerchantUserMapper;
import com.crm.ucard.dao.mapper.CardOperateMapper;
import com.crm.ucard.dao.mapper.CardRechargeOrderMapper;
import com.crm.ucard.dao.mapper.CardTransacOrderMapper;
import com.crm.ucard.dao.mapper.CardWalletDepositMapper;
import com.crm.ucard.dao.mapper.CardWalletRecordMapper;
import com.crm.ucard.dao.mapper.CardWalletWithdrawMapper;
import com.crm.ucard.dao.mapper.CardWithdrawMapper;
import com.crm.ucard.dao.mapper.UcardCardMapper;
import com.crm.ucard.service.UcardExportService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UcardExportServiceImpl implements UcardExportService {

    private static final Logger log = LoggerFactory.getLogger(UcardExportServiceImpl.class);
    @Autowired
    private CardApplyMapper cardApplyMapper;
    @Autowired
    private CardWalletRecordMapper walletRecordMapper;
    @Autowired
    private CardOperateMapper operateMapper;
    @Autowired
    private CardKycStatusMapper kycStatusMapper;
    @Autowired
    private CardMerchantUserMapper cardMerchantUserMapper;
    @Autowired
    private UcardCardMapper cardMapper;
    @Autowired
    private CardRechargeOrderMapper rechargeOrderMapper;
    @Autowired
    private CardTransacOrderMapper cardTransacOrderMapper;
    @Autowired
    private CardGlobalOrderMapper globalOrderMapper;
    @Autowired
    private CardWalletDepositMapper cardWalletDepositMapper;
    @Autowired
    private CardWithdrawMapper withdrawMapper;
    @Autowired
    private Card3dsTransactionMapper card3dsTransactionMapper;
    @Autowired
    private CardWalletWithdrawMapper cardWalletWithdrawMapper;
    @Override
    public BaseResultDto<List<MerchantUserDto>> merchantUserListExport(MerchantUserPageEntity entity) throws ServiceException {
        // The page is cleared on the passed-in entity itself, so a caller that reuses this object
        // for a paged query must set the page again.
        entity.setPage(null);
        List<MerchantUserDto> dtos = cardMerchantUserMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardKycStatusDto>> merchantKycListExport(CardKycStatusPageEntity entity) throws ServiceException {
        entity.setPage(null);
        List<CardKycStatusDto> dtos = kycStatusMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardApplyDto>> cardApplyListExport(CardApplyPageEntity entity) throws ServiceException {
        entity.setPage(null);
        // The shifted endDate is written back into the entity. Passing the same entity twice
        // therefore applies operationDay twice and moves the end bound further each time. A null
        // endDate is left alone and the query runs without it.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardApplyDto> cardlist  = cardApplyMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }

    @Override
    public BaseResultDto<List<UcardCardDto>> cardListExport(CardPageEntity entity) throws ServiceException {
        // No date adjustment here: the card filter goes to the mapper exactly as received apart
        // from the cleared page.
        entity.setPage(null);
        List<UcardCardDto> cardlist = cardMapper.pageList(entity);
        return BaseResultDto.success(cardlist);
    }

    @Override
    public BaseResultDto<List<CardTransacOrderDto>> cardTransacRecordExport(CardTransacOrderPageEntity entity) throws ServiceException {
        // Transaction records are exported with their date filters untouched, unlike the recharge
        // and wallet-record exports below.
        entity.setPage(null);
        List<CardTransacOrderDto> dtos = cardTransacOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardRechargeOrderDto>> cardRechargeListExport(CardRechargePageEntity entity) throws ServiceException {
        entity.setPage(null);
        // Same endDate adjustment as the card application export, with the same effect on repeated
        // calls.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardRechargeOrderDto> dtos = rechargeOrderMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardWalletRecordDto>> cardWalletRecordExport(CardWalletRecordPageEntity entity) throws ServiceException {
        entity.setPage(null);
        // The end bound is moved by one operationDay step before the wallet record query.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardWalletRecordDto> dtos = walletRecordMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardOperateDto>> cardOperateRecordExport(CardOperatePageEntity entity) throws ServiceException {
        entity.setPage(null);
        // The operation record filter gets the same one-step endDate shift as the other dated
        // exports.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<CardOperateDto> dtos = operateMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<GlobalOrderDto>> globalOrderListExport(GlobalOrderPageEntity entity) throws ServiceException {
        entity.setPage(null);
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<GlobalOrderDto> dtos = globalOrderMapper.pageList(entity);
        // isNotEmpty covers both null and empty, so a null list is passed straight into the result
        // without the loop.
        if (CollectionUtils.isNotEmpty(dtos)) {
            dtos.forEach(dto -> {
                // Both codes are overwritten in place on each row with whatever the enum lookups
                // return. A row's raw payoutMethod and transferType values are therefore no longer
                // available after this loop.
                dto.setPayoutMethod(GlobalPayoutMethodEnum.matchRemark(dto.getPayoutMethod()));
                dto.setTransferType(GlobalTransferTypeEnum.matchType(dto.getTransferType()));
            });
        }
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<Card3dsTransactionDto>> card3dsTransactionListExport(Card3dsTransactionPageEntity entity)
            throws ServiceException {
        // The 3DS filter keeps its own dates; only the page is cleared.
        entity.setPage(null);
        List<Card3dsTransactionDto> dtos = card3dsTransactionMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<CardWithdrawDto>> cardWithdrawListExport(CardWithdrawPageEntity entity) throws ServiceException {
        // Card withdrawals get no endDate shift, unlike the wallet withdrawal export further down.
        entity.setPage(null);
        List<CardWithdrawDto> dtos = withdrawMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<UcardWalletDepositDto>> walletDepositListExport(CardWalletDepositPageEntity entity) throws ServiceException {
        entity.setPage(null);
        // Wallet deposits use the same endDate shift as the other dated exports, written back into
        // the entity.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<UcardWalletDepositDto> dtos = cardWalletDepositMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

    @Override
    public BaseResultDto<List<UcardWalletWithdrawDto>> walletWithdrawListExport(CardWalletWithdrawPageEntity entity) throws ServiceException {
        entity.setPage(null);
        // Wallet withdrawals get the same endDate shift, so repeated calls with one entity move
        // the bound again.
        if(entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        List<UcardWalletWithdrawDto> dtos = cardWalletWithdrawMapper.pageList(entity);
        return BaseResultDto.success(dtos);
    }

}
