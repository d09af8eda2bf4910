package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardPermissionDto;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionDeleteEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardPermissionUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * UCard 卡权限相关服务接口
 */
public interface UcardPermissionService {

    /**
     * 添加卡权限配置
     * @param permissionAddEntity
     * @return
     * @throws ServiceException
     */
    BaseResultDto addPermission(CardPermissionAddEntity permissionAddEntity) throws ServiceException;

    /**
     * 更新卡权限配置
     * @param permissionUpdateEntity 卡权限更新实体
     * @return 返回结果dto
     * @throws ServiceException 业务异常
     */
    BaseResultDto updatePermission(CardPermissionUpdateEntity permissionUpdateEntity) throws ServiceException;

    /**
     * 删除卡权限配置
     * @param permissionDeleteEntity
     * @return
     * @throws ServiceException
     */
    BaseResultDto deletePermission(CardPermissionDeleteEntity permissionDeleteEntity) throws ServiceException;

    /**
     * 查询卡权限配置
     * @param permissionPageEntity 卡权限分页查询实体
     * @return 返回分页查询结果
     * @throws ServiceException 业务异常
     */
    ResultWithPagerDto<CardPermissionDto> queryPermissionPageList(CardPermissionPageEntity permissionPageEntity) throws ServiceException;

    /**
     * 权限校验
     * @param customInfo 客户信息
     * @return 返回校验结果
     * @throws ServiceException 业务异常
     */
    BaseResultDto permissionVerify(CustomInfoEntity customInfo) throws ServiceException;

}
