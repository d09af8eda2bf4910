package com.crm.ucard.service;

import com.crm.rely.backend.core.dto.base.BaseReportResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardBankCitiesDto;
import com.crm.rely.backend.core.dto.ucard.GlobalCurrenciesDropdownListDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderDto;
import com.crm.rely.backend.core.dto.ucard.GlobalOrderSumDto;
import com.crm.rely.backend.core.dto.ucard.GlobalQueryExchangeRateDto;
import com.crm.rely.backend.core.dto.ucard.GlobalReceiverUserDto;
import com.crm.rely.backend.core.dto.ucard.MerchantUserDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAvailableCurrenciesListDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFieldDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ucard.CardBankCitiesEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCancelOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCreateOrderEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesConfigEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesDropdownEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesFieldListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalCurrenciesPageListEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderApproveEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.GlobalReceiverUserEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalCurrenciesTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

/**
 * 环球汇
 */
public interface GlobalService {

    /**
     * 更新国家币种
     */
    BaseResultDto saveCurrencies() throws Exception;

    /**
     * 保存国家币种状态表
     * @param globalCurrencies 数据
     */
    void saveGlobalStates(List<CardGlobalCurrenciesTable> globalCurrencies) throws Exception;

    /**
     * 更新环球汇字段
     */
    BaseResultDto saveAvailableCurrencies() throws Exception;

    /**
     * 获取环球汇归属国字段列表
     * @return BaseResultDto
     */
    BaseResultDto getGlobalFieldParams() throws ServiceException;

    /**
     * 获取环球汇国家币种配置列表
     * @param entity 请求实体
     * @return ResultWithPagerDto<WasabiAvailableCurrenciesListDto>
     */
    ResultWithPagerDto<WasabiAvailableCurrenciesListDto> getCurrenciesPageList(GlobalCurrenciesPageListEntity entity) throws ServiceException;

    /**
     * 获取环球汇国家币种配置列表
     * @return BaseResultDto
     */
    BaseResultDto<WasabiAvailableCurrenciesListDto> getCurrenciesGlobalConfig() throws ServiceException;

    /**
     * 获取汇率
     * @return BigDecimal
     */
    BigDecimal getExchangeRateByCurrency(String currency, String combineCurrency, String sourceType) throws Exception;

    /**
     * 获取环球汇收款币种下拉框
     * @param entity 请求实体
     * @return BaseResultDto<List<GlobalCurrenciesDropdownListDto>>
     */
    BaseResultDto<List<GlobalCurrenciesDropdownListDto>> getCurrenciesDropdown(GlobalCurrenciesDropdownEntity entity) throws ServiceException;

    /**
     * 获取环球汇收款字段下拉框
     * @param entity 请求实体
     * @return BaseResultDto<List<WasabiFieldDto>>
     */
    BaseResultDto<List<WasabiFieldDto>> getCurrenciesFieldList(GlobalCurrenciesFieldListEntity entity) throws ServiceException;

    /**
     * 查询汇率
     * @param entity 请求实体
     * @return GlobalQueryExchangeRateDto
     */
    GlobalQueryExchangeRateDto queryExchangeRate(GlobalQueryExchangeRateEntity entity) throws Exception;

    /**
     * 更新配置
     *
     * @param entity 请求实体
     * @return BaseResultDto
     */
    BaseResultDto globalCurrenciesConfig(GlobalCurrenciesConfigEntity entity) throws ServiceException;

    /**
     * 获取环球汇收款字段(城市)下拉框
     *
     * @param entity 请求实体
     * @return BaseResultDto<List < CardBankCitiesDto>>
     */
    BaseResultDto<List<CardBankCitiesDto>> queryBankCities(CardBankCitiesEntity entity) throws ServiceException;

    /**
     * 创建支付订单
     *
     * @param entity 请求实体
     * @return BaseResultDto
     */
    BaseResultDto globalCreateOrder(GlobalCreateOrderEntity entity) throws Exception;

    /**
     * 环球汇取消订单
     *
     * @param entity 请求实体
     * @return BaseResultDto
     */
    BaseResultDto globalCancelOrder(GlobalCancelOrderEntity entity) throws Exception;

    /**
     * 获取环球汇订单分页列表
     *
     * @param entity 请求实体
     */
    BaseReportResultDto<List<GlobalOrderDto>, GlobalOrderSumDto> globalOrderPageList(GlobalOrderPageEntity entity) throws ServiceException;

    /**
     * 获取转账收款人详情
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<MerchantUserDto> findGlobalUserDetails(InfoEntity entity) throws ServiceException;

    /**
     * 查询订单详情
     * @param entity
     * @return
     * @throws ServiceException
     */
    BaseResultDto<GlobalOrderDto> queryGlobalOrderDetails(BaseEntity entity) throws ServiceException;

    /**
     * 订单审核
     *
     * @param entity 请求实体
     * @return BaseResultDto
     */
    BaseResultDto globalOrderApprove(GlobalOrderApproveEntity entity) throws Exception;

    /**
     * 拒绝订单后退款
     *
     * @param cardGlobalOrderTable 交易订单
     */
    void refundTransacOrder(CardGlobalOrderTable cardGlobalOrderTable) throws Exception;

    /**
     * 补充数据
     * @param entity 请求实体
     */
    BaseResultDto supplementaryData(WasabiTransactionSubmitRfiEntity entity) throws Exception;

    /**
     * 获取转账订单收款人信息列表
     * @param entity 基本实体
     * @return BaseResultDto<List<GlobalReceiverUserDto>>
     */
    BaseResultDto<List<GlobalReceiverUserDto>> getGlobalReceiverUserList(GlobalReceiverUserEntity entity) throws ServiceException;

    /**
     * 删除收款人信息
     *
     * @param entity BaseEntity
     * @return BaseResultDto
     */
    BaseResultDto deleteGlobalReceiverUser(BaseEntity entity) throws ServiceException;
}
