package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardAppCommonProblemDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardAppCommonProblemUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Ucard app常见问题标题表服务
 */
public interface UcardAppCommonProblemService {

    /**
     * 获取摘要分页列表
     * @param entity CardAppCommonProblemPageEntity
     * @return ResultWithPagerDto<CardAppCommonProblemDto>
     */
    ResultWithPagerDto<CardAppCommonProblemDto> getCardAppCommonProblemPageList(CardAppCommonProblemPageEntity entity) throws ServiceException;

    /**
     * 新增摘要
     * @param entity CardAppCommonProblemAddEntity
     */
    BaseResultDto addCardAppCommonProblem(CardAppCommonProblemAddEntity entity) throws ServiceException;

    /**
     * 修改摘要
     * @param entity CardAppCommonProblemUpdateEntity
     */
    BaseResultDto updateCardAppCommonProblem(CardAppCommonProblemUpdateEntity entity) throws ServiceException;

    /**
     * 删除摘要信息
     *
     * @param entity 基本实体
     */
    BaseResultDto deleteCardAppCommonProblem(BaseDeleteEntities entity) throws ServiceException;

}
