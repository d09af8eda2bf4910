package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppPrivacyPolicyDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppPrivacyPolicyUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * 隐私政策 Service
 */
public interface UcardAppPrivacyPolicyService {

    /**
     * 查询隐私政策分页列表
     *
     * @param cardAppPrivacyPolicyPageEntity 隐私政策分页查询条件
     * @return 隐私政策分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardAppPrivacyPolicyDto> getCardAppPrivacyPolicyPageList(CardAppPrivacyPolicyPageEntity cardAppPrivacyPolicyPageEntity) throws ServiceException;

    /**
     * 添加隐私政策
     *
     * @param cardAppPrivacyPolicyAddEntity 添加隐私政策条件
     * @return 添加结果
     * @throws ServiceException
     */
    BaseResultDto addCardAppPrivacyPolicy(CardAppPrivacyPolicyAddEntity cardAppPrivacyPolicyAddEntity) throws ServiceException;

    /**
     * 更新隐私政策
     *
     * @param cardAppPrivacyPolicyUpdateEntity 更新隐私政策条件
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateCardAppPrivacyPolicy(CardAppPrivacyPolicyUpdateEntity cardAppPrivacyPolicyUpdateEntity) throws ServiceException;

    /**
     * 删除隐私政策
     *
     * @param cardAppPrivacyPolicyDeleteEntities 删除隐私政策条件
     * @return 删除结果
     * @throws ServiceException
     */
    BaseResultDto deleteCardAppPrivacyPolicy(BaseDeleteEntities cardAppPrivacyPolicyDeleteEntities) throws ServiceException;
}
