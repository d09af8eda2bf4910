package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardNumberDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardNumberAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardNumberVerifyEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * UCard 卡BIN相关服务接口
 */
public interface UcardNumberService {

    /**
     * 更新卡BIN状态
     * @param cardNumber
     * @param type
     * @throws ServiceException
     */
    void saveCardNumberStatus(String cardNumber, Integer type) throws ServiceException;

    /**
     * 校验uid和卡号
     * @param verify
     * @return
     * @throws ServiceException
     */
    BaseResultDto cardNumberVerify(CardNumberVerifyEntity verify) throws ServiceException;

    /**
     * 卡BIN导入
     * @param list
     * @return
     * @throws ServiceException
     */
    BaseResultDto cardNumberImport(List<CardNumberAddEntity> list) throws ServiceException;

    /**
     * 卡BIN分页查询
     * @param cardNumberPage
     * @return
     * @throws ServiceException
     */
    ResultWithPagerDto<CardNumberDto> queryCardNumberList(CardNumberPageEntity cardNumberPage) throws ServiceException;

    /**
     * 卡BIN下拉框
     * @param cardNumberPage
     * @return
     * @throws ServiceException
     */
    BaseResultDto<List<CardNumberDto>> queryCardNumberDropdown(CardNumberPageEntity cardNumberPage) throws ServiceException;

    /**
     * 变更卡BIN状态
     * @param numberUpdateEntity
     * @return
     * @throws ServiceException
     */
    BaseResultDto saveCardNumberStatus(CardNumberUpdateEntity numberUpdateEntity) throws ServiceException;

    /**
     * 删除卡BIN数据
     * @param deleteEntities
     * @return
     */
    BaseResultDto deleteCardNumber(BaseDeleteEntities deleteEntities);

}
