package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainConfigDto;
import com.crm.rely.backend.core.dto.ucard.CardBlockchainRateConfigDto;
import com.crm.rely.backend.core.entity.base.BaseDeleteEntities;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainConfigUpdateEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardBlockchainRateConfigUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

/**
 * 区块链 Service
 */
public interface UcardBlockchainService {

    /**
     * 查询区块链列表
     *
     * @param cardBlockchainConfigPageEntity 区块链配置分页查询条件
     * @return 区块链列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardBlockchainConfigDto> getCardBlockchainConfigPageList(CardBlockchainConfigPageEntity cardBlockchainConfigPageEntity) throws ServiceException;

    /**
     * 区块链配置下拉
     *
     * @param cardBlockchainConfigDropdownEntity 区块链配置下拉条件
     * @return 支持的区块链网络
     * @throws ServiceException
     */
    BaseResultDto getCardBlockchainConfigDropdown(CardBlockchainConfigDropdownEntity cardBlockchainConfigDropdownEntity) throws ServiceException;

    /**
     * 下拉列表
     *
     * @return 下拉列表
     * @throws ServiceException
     */
    BaseResultDto<List<String>> getCardBlockchainDropdown() throws ServiceException;

    /**
     * 添加区块链
     *
     * @param cardBlockchainConfigAddEntity 添加区块链条件
     * @return 添加结果
     * @throws ServiceException
     */
    BaseResultDto addCardBlockchainConfig(CardBlockchainConfigAddEntity cardBlockchainConfigAddEntity) throws ServiceException;

    /**
     * 更新区块链
     *
     * @param cardBlockchainConfigUpdateEntity 更新区块链条件
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateCardBlockchainConfig(CardBlockchainConfigUpdateEntity cardBlockchainConfigUpdateEntity) throws ServiceException;

    /**
     * 删除区块链
     *
     * @param cardBlockchainConfigDeleteEntities 删除区块链条件
     * @return 删除结果
     * @throws ServiceException
     */
    BaseResultDto deleteCardBlockchainConfig(BaseDeleteEntities cardBlockchainConfigDeleteEntities) throws ServiceException;

    /**
     * 查询区块链汇率列表
     *
     * @param cardBlockchainRateConfigPageEntity 区块链汇率配置分页查询条件
     * @return 区块链汇率列表
     * @throws ServiceException
     */
    ResultWithPagerDto<CardBlockchainRateConfigDto> getCardBlockchainRateConfigPageList(CardBlockchainRateConfigPageEntity cardBlockchainRateConfigPageEntity) throws ServiceException;

    /**
     * 添加区块链汇率
     *
     * @param cardBlockchainRateConfigAddEntity 添加区块链汇率条件
     * @return 添加结果
     * @throws ServiceException
     */
    BaseResultDto addCardBlockchainRateConfig(CardBlockchainRateConfigAddEntity cardBlockchainRateConfigAddEntity) throws ServiceException;

    /**
     * 更新区块链汇率
     *
     * @param cardBlockchainRateConfigUpdateEntity 更新区块链汇率条件
     * @return 更新结果
     * @throws ServiceException
     */
    BaseResultDto updateCardBlockchainRateConfig(CardBlockchainRateConfigUpdateEntity cardBlockchainRateConfigUpdateEntity) throws ServiceException;

    /**
     * 删除区块链汇率
     *
     * @param cardBlockchainRateConfigDeleteEntities 删除区块链汇率条件
     * @return 删除结果
     * @throws ServiceException
     */
    BaseResultDto deleteCardBlockchainRateConfig(BaseDeleteEntities cardBlockchainRateConfigDeleteEntities) throws ServiceException;

    /**
     * 获取汇率
     *
     * @param from 源代币
     * @param to 目标代币
     * @param type 类型
     * @return 汇率
     * @throws ServiceException
     */
    BigDecimal getRate(String from, String to, Integer type) throws ServiceException;

    /**
     * 根据源代币金额获取汇率
     *
     * @param from 源代币
     * @param to 目标代币
     * @param type 类型
     * @param amount 兑换金额
     * @return 兑换汇率
     * @throws ServiceException
     */
    BigDecimal getRateAmount(String from, String to, Integer type, BigDecimal amount) throws ServiceException;
}
