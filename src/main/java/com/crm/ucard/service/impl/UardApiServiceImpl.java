/*
 * Read-only lookups for the card API: a filtered card list, plus single card, transaction,
 * transfer-payment and merchant-user records fetched by key. Each single lookup throws
 * "info_not_found" when the repository returns nothing, then copies the row's same-named
 * properties into a DTO. The card lookup does more: it overlays recharge limits and fees from the
 * card's type. It also takes the recharge fee rate from the owning merchant user when one is set,
 * and otherwise uses the type's rate.
 */
package com.crm.ucard.service.impl;

import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalPaymentOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.dao.mapper.CardTypeMapper;
import com.crm.ucard.dao.mapper.UcardCardMapper;
import com.crm.ucard.dao.repository.CardGlobalPaymentOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.service.UcardApiService;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UardApiServiceImpl implements UcardApiService {
    @Autowired
    private UcardCardRepository cardRepository;

    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;

    @Autowired
    private CardGlobalPaymentOrderRepository globalPaymentOrderRepository;

    /**
     * This repository is queried by the card owner's uniqueId for the fee-rate override and by cId
     * for the merchant-user lookup.
     */
    @Autowired
    private CardMerchantUserRepository merchantUsereRepository;

    @Autowired
    private CardTypeMapper cardTypeMapper;

    @Autowired
    private UcardCardMapper cardMapper;

    @Override
    public List<UcardCardDto> getCardList(CardPageEntity entity) {
        // Sets the display-cancel flag to "1" on the caller's own entity before paging,
        // overwriting whatever the caller sent; the mapper receives that same entity.
        entity.setIsDisplayCancel("1");
        return cardMapper.pageList(entity);
    }

    @Override
    public UcardCardDto getCardSingle(SingleLongEntity entity) throws ServiceException {
        UcardCardTable table = cardRepository.getFirstById(entity.getId());
        if (table == null){
            throw ServiceException.exception("info_not_found");
        }
        UcardCardDto dto = new UcardCardDto();
        BeanUtils.copyProperties(table, dto);
        // The type's recharge currency, min and max quota, digital and fixed fee replace whatever
        // the copy above set for those properties, so these settings always come from the card
        // type.
        CardTypeDto typeDto = cardTypeMapper.getByCardTypeId(table.getCardTypeId());
        dto.setRechargeCurrency(typeDto.getRechargeCurrency());
        dto.setRechargeMinQuota(typeDto.getRechargeMinQuota());
        dto.setRechargeMaxQuota(typeDto.getRechargeMaxQuota());
        dto.setRechargeDigital(typeDto.getRechargeDigital());
        dto.setRechargeFixedFee(typeDto.getRechargeFixedFee());

        // The merchant's own fee rate takes precedence: a merchant rate of 0.02 is used even when
        // the type says 0.03, and only a null merchant rate falls back to the type's rate.
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
        if (userTable.getCardRechargeFeeRate() != null) {
            // 商户卡充值费率
            dto.setRechargeFeeRate(userTable.getCardRechargeFeeRate());
        } else {
            // 卡模版
            dto.setRechargeFeeRate(typeDto.getRechargeFeeRate());
        }
        return dto;
    }

    @Override
    public CardTransacOrderDto getTransactionSingle(SingleLongEntity entity) throws ServiceException {
        CardTransacOrderTable table = cardTransacOrderRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CardTransacOrderDto dto = new CardTransacOrderDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    public GlobalPaymentOrderDto getTransferPaymentSingle(SingleLongEntity entity) throws ServiceException {
        CardGlobalPaymentOrderTable table = globalPaymentOrderRepository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        GlobalPaymentOrderDto dto = new GlobalPaymentOrderDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    public MerchantUserDto merchantUserSingle(Long cId) throws ServiceException {
        // Looked up by cId rather than by primary key, unlike the other single lookups here.
        CardMerchantUserTable table = merchantUsereRepository.findByCId(cId);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        MerchantUserDto dto = new MerchantUserDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
