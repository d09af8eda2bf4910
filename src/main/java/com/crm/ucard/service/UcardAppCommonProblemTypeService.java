package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemTypeDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeDropdown;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypePageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemTypeUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * 常见问题类型 Service
 */
public interface UcardAppCommonProblemTypeService {

    /**
     * 查询常见问题类型分页列表
     *
     * @param cardAppCommonProblemTypePageEntity 常见问题类型分页查询条件
     * @return 常见问题类型分页列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardAppCommonProblemTypeDto> getCardAppCommonProblemTypePageList(CardAppCommonProblemTypePageEntity cardAppCommonProblemTypePageEntity) throws ServiceException;

    /**
     * 添加常见问题类型
     *
     * @param cardAppCommonProblemTypeAddEntity 添加常见问题类型条件
     * @return 添加结果
     * @throws ServiceException
     */
    BaseResultDto addCardAppCommonProblemType(CardAppCommonProblemTypeAddEntity cardAppCommonProblemTypeAddEntity) throws ServiceException;

    /**
     * 更新常见问题类型
     *
     * @param cardAppCommonProblemTypeUpdateEntity 更新常见问题类型条件
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateCardAppCommonProblemType(CardAppCommonProblemTypeUpdateEntity cardAppCommonProblemTypeUpdateEntity) throws ServiceException;

    /**
     * 删除常见问题类型
     *
     * @param cardAppCommonProblemTypeDeleteEntities 删除常见问题类型条件
     * @return 删除结果
     * @throws ServiceException
     */
    BaseResultDto deleteCardAppCommonProblemType(BaseDeleteEntities cardAppCommonProblemTypeDeleteEntities) throws ServiceException;

    /**
     * APP使用常见问题类型下拉列表
     *
     * @param cardAppCommonProblemTypeDropdownEntity 常见问题类型联动查询条件
     * @return 常见问题类型下拉列表
     * @throws ServiceException
     */
    BaseResultDto cardAppCommonProblemTypeDropdown(CardAppCommonProblemTypeDropdown cardAppCommonProblemTypeDropdownEntity) throws ServiceException;
}
