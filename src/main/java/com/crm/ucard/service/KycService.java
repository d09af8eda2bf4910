/*
 * Declares the KYC operations for customers: starting verification, reading a customer's status,
 * resubmitting by hand, and paging through statuses for review.
 */
package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardKycStatusDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardKycStatusPageEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Each method declares ServiceException. getWebsdkLink takes the customer id as a separate
 * argument rather than inside its request entity, so callers must supply it themselves.
 */
public interface KycService {

    /**
     * kyc认证
     *
     * @param entity 基本请求实体
     * @return BaseResultDto
     */
    BaseResultDto getWebsdkLink(WebsdkLinkAliEntity entity, Long cId) throws ServiceException;

    /**
     * 查询客户kyc信息状态
     *
     * @param entity 基本请求实体
     * @return BaseResultDto
     */
    BaseResultDto kycStatusSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * kyc认证（重新提交）
     *
     * @param entity 基本请求实体
     * @return BaseResultDto
     */
    BaseResultDto manualSubmitKyc(CardKycApproveEntity entity) throws ServiceException;

    /**
     * 获取kyc分页列表
     *
     * @param entity 基本请求实体
     */
    ResultWithPagerDto<CardKycStatusDto> getKycPageList(CardKycStatusPageEntity entity) throws ServiceException;
}
