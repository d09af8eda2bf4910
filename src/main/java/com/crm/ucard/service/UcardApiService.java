package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.ucard.CardTransacOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalPaymentOrderDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.ucard.UcardCardDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.ucard.CardPageEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 卡片Api 服务
 */
public interface UcardApiService {

    /**
     * 获取卡片列表
     *
     * @param entity 前端请求实体
     */
    List<UcardCardDto> getCardList(CardPageEntity entity) throws ServiceException;

    /**
     * 获取卡片详情
     *
     * @param entity 前端请求实体
     */
    UcardCardDto getCardSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * 获取交易详情
     *
     * @param entity 前端请求实体
     */
    CardTransacOrderDto getTransactionSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * 获取转账/收款订单详情
     *
     * @param entity 前端请求实体
     */
    GlobalPaymentOrderDto getTransferPaymentSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * 获取转账详情
     *
     * @param cId 客户id
     */
    MerchantUserDto merchantUserSingle(Long cId) throws ServiceException;
}
