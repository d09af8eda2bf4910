package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppVersionDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionDetailEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppVersionUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * 应用程序版本 Service
 */
public interface UcardAppVersionService {

    /**
     * 查询应用程序版本分页列表
     *
     * @param cardAppVersionPageEntity 应用程序版本分页查询条件
     * @return 应用程序版本分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardAppVersionDto> getCardAppVersionPageList(CardAppVersionPageEntity cardAppVersionPageEntity) throws ServiceException;

    /**
     * 添加应用程序版本
     *
     * @param cardAppVersionAddEntity 添加应用程序版本条件
     * @return 添加结果
     * @throws ServiceException
     */
    BaseResultDto addCardAppVersion(CardAppVersionAddEntity cardAppVersionAddEntity) throws ServiceException;

    /**
     * 更新应用程序版本
     *
     * @param cardAppVersionUpdateEntity 更新应用程序版本条件
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateCardAppVersion(CardAppVersionUpdateEntity cardAppVersionUpdateEntity) throws ServiceException;

    /**
     * 删除应用程序版本
     *
     * @param cardAppVersionDeleteEntities 删除应用程序版本条件
     * @return 删除结果
     * @throws ServiceException
     */
    BaseResultDto deleteCardAppVersion(BaseDeleteEntities cardAppVersionDeleteEntities) throws ServiceException;

    /**
     * 查询当前使用APP最新版本
     *
     * @param cardAppVersionDetailEntity 根据应用程序版本查询条件
     * @return 应用程序版本详情
     * @throws ServiceException
     */
    BaseResultDto getLatestCardAppVersion(CardAppVersionDetailEntity cardAppVersionDetailEntity) throws ServiceException;
}
