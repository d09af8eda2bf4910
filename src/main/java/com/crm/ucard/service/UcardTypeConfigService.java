package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardIdTypeConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardIdTypeConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardTypeConfigUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * UCard 卡类型设置相关服务接口
 */
public interface UcardTypeConfigService {

    /**
     * 更新卡类型配置
     * @param typeConfigEntity 卡类型配置实体对象
     * @return 返回结果dto
     * @throws ServiceException 业务异常
     */
    BaseResultDto updateCardTypeConfig(CardTypeConfigUpdateEntity typeConfigEntity) throws ServiceException;

    /**
     * 卡证件类型配置查询
     * @param cardIdTypeConfigPage 卡证件类型配置分页对象
     * @return 卡证件类型配置信息集合
     * @throws ServiceException 业务异常
     */
    ResultWithPagerDto<CardIdTypeConfigDto> getCardIdTypeConfigList(CardIdTypeConfigPageEntity cardIdTypeConfigPage) throws ServiceException;

    /**
     * 批量添加卡证件类型配置信息
     * @param configAddList 卡证件配置信息
     * @return 返回结果dto
     * @throws ServiceException 业务异常
     */
    BaseResultDto batchAddCardIdTypeConfig(List<CardIdTypeConfigAddEntity> configAddList) throws ServiceException;

    /**
     * 更新卡证件类型状态配置信息
     * @param updateEntity 卡证件类型状态配置对象实体
     * @return 返回结果dto
     * @throws ServiceException 业务异常
     */
    BaseResultDto updateCardIdTypeConfig(CardIdTypeConfigUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除卡证件类型状态配置信息
     * @param deleteEntities 卡证件类型状态批量删除配置对象实体
     * @return 返回结果dto
     * @throws ServiceException 业务异常
     */
    BaseResultDto deleteCardIdTypeConfig(BaseDeleteEntities deleteEntities) throws ServiceException;
}
