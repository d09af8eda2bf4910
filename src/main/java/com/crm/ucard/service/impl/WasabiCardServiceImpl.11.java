package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.GlobalQueryExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiExchangeRateDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMerchantDataDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDetailDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.custom.kyc.CustomKycVerifyRecodeEntity;
import com.crm.rely.backend.core.entity.custom.kyc.WebsdkLinkAliEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalFeeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionDetailEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionListEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionSubmitRfiEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomKycApproveTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysKycConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.CustomKycApproveRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.KycFeignService;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.SysKycConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.WasabiCommonUtil;
import com.google.common.base.Strings;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;
    @Autowired
    private CardKycStatusRepository kycStatusRepository;
    @Autowired
    private CardOperateRepository cardOperateRepository;
    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CustomKycApproveRepository customKycApproveRepository;
    @Autowired
    private KycFeignService kycFeignService;
    @Autowired
    private SysKycConfigService sysKycConfigService;

    public BaseResultDto<WasabiTransactionTransferDto> getTransactionList(WasabiTransactionListEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionListUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            ResultData<WasabiTransactionTransferDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionTransferDto>>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiTransactionTransferDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("全球速汇-交易记录查询失败", e);
            throw new ServiceException("全球速汇-交易记录查询失败");
        }
    }

    public BaseResultDto<WasabiTransactionDetailDto> getTransactionDetail(WasabiTransactionDetailEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getTransactionDetailUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            ResultData<WasabiTransactionDetailDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiTransactionDetailDto>>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiTransactionDetailDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("全球速汇-交易详情查询失败", e);
            throw new ServiceException("全球速汇-交易详情查询失败");
        }
    }

    public BaseResultDto transactionSubmitRfi(WasabiTransactionSubmitRfiEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getSubmitRfiUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());

            ResultData resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData>(){}, new Feature[0]);
            if (!resultData.isSuccess()) {
                throw new ServiceException(resultData.getMsg());
            }
            return BaseResultDto.success();
        } catch (Exception e) {
            log.error("全球速汇-提交合规性检查资料失败", e);
            throw new ServiceException("全球速汇-提交合规性检查资料失败");
        }
    }

    @Override
    public void queryOrderInfo() throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            WasabiAuthTransactionEntity entity = new WasabiAuthTransactionEntity();
            LocalDate yesterday = LocalDate.now().minusDays(1);
            LocalDateTime yesterdayStart = yesterday.atStartOfDay();
            LocalDateTime yesterdayEnd = yesterday.atTime(LocalTime.MAX);
            entity.setStartTime(yesterdayStart.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            entity.setEndTime(yesterdayEnd.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            List<UcardCardTable> cardlist = cardRepository.findAll();
            if (cardlist.isEmpty()) {
                return;
            }
            
            // 获取所有卡号
            List<String> allCardNos = cardlist.stream()
                    .map(UcardCardTable::getCardNo)
                    .collect(Collectors.toList());
            
            // 一次性查询所有卡号对应的交易记录
            List<CardTransacOrderTable> localOrders = cardTransacOrderRepository.findByCardNoIn(allCardNos);
            Set<String> localTradeNos = localOrders.stream()
                    .map(CardTransacOrderTable::getTradeNo)
                    .collect(Collectors.toSet());
            
            List<CardTransacOrderTable> tablesToSave = new ArrayList<>();
            
            for (UcardCardTable table : cardlist) {
                String cardNo = table.getCardNo();
                int page = 1;
                
                while (true) {
                    entity.setCardNo(cardNo);
                    entity.setPageNum((long) page);
                    entity.setPageSize(30L);
                    
                    TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
                    verifySignature(result, config.getWsbPublicKey());
                    
                    ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
                    if (!resultData.isSuccess()) {
                        log.error("同步卡授权交易记录任务异常：cardNo:{},message:{}", cardNo, resultData.getMsg());
                        break;
                    }
                    
                    JSONObject data = JSON.parseObject(resultData.getData().toString());
                    Integer total = data.getInteger("total");
                    
                    if (total == null || total <= 0) {
                        break;
                    }
                    
                    JSONArray records = data.getJSONArray("records");
                    List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
                    
                    // 收集需要保存的新记录
                    for (WasabiAuthTransactionDto dto : dtos) {
                        if (!localTradeNos.contains(dto.getTradeNo())) {
                            CardTransacOrderTable saveTable = new CardTransacOrderTable();
                            BeanUtils.copyProperties(dto, saveTable);
                            WasabiMerchantDataDto merchantDataDto = dto.getMerchantData();
                            BeanUtils.copyProperties(merchantDataDto, saveTable);
                            saveTable.setAddTime(new Date());
                            tablesToSave.add(saveTable);
                        }
                    }
                    
                    if (dtos.size() < 30) {
                        break;
                    }
                    page++;
                }
            }
            
            // 批量保存所有新记录
            if (!tablesToSave.isEmpty()) {
                cardTransacOrderRepository.save(tablesToSave);
                log.info("本次同步新增 {} 条交易记录", tablesToSave.size());
            } else {
                log.info("本次同步无新增交易记录");
            }
        } catch (Exception e) {
            log.error("银行卡授权交易信息数据定时同步异常", e);
            throw new ServiceException("银行卡授权交易信息数据定时同步失败，请稍后重试");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void queryCardInfo() throws Exception {
        List<UcardCardTable> cardTables = cardRepository.findAllByStatus("processing");
        if (CollectionUtils.isEmpty(cardTables)) {
            return;
        }
        for (UcardCardTable table : cardTables) {
            log.info("激活中数据同步定时任务,开始处理-cardNumber:{}", table.getCardNumber());
            this.activateCallback(JSON.toJSONString(table));
        }
    }

    @Override
    public GlobalQueryExchangeRateDto queryExchangeRate(CardQueryExchangeRateEntity entity) throws ServiceException {
        GlobalQueryExchangeRateDto result = new GlobalQueryExchangeRateDto();
        // 调用已有的getExchangeRate方法获取汇率列表
        BaseResultDto<List<WasabiExchangeRateDto>> wasabiResult = this.getExchangeRate();
        if (wasabiResult.getCode() != 200 || wasabiResult.getData() == null) {
            throw ServiceException.exception(wasabiResult.getMsg());
        }
        List<WasabiExchangeRateDto> wasabiRates = wasabiResult.getData();
        Map<String, WasabiExchangeRateDto> wasabiMap = wasabiRates.stream()
                .collect(Collectors.toMap(
                        rate -> String.join("_", 
                                rate.getPayoutCurrency() != null ? rate.getPayoutCurrency() : "",
                                rate.getTransferType() != null ? rate.getTransferType().getValueId() : "",
                                rate.getPayoutMethod() != null ? rate.getPayoutMethod().getValueId() : "",
                                rate.getCountry() != null ? rate.getCountry() : ""),
                        rate -> rate,
                        (existing, replacement) -> existing
                ));
        // 从传入的entity中获取查询条件字段
        String key = String.join("_", 
                entity.getPayoutCurrency() != null ? entity.getPayoutCurrency() : "",
                entity.getTransferTypeId() != null ? entity.getTransferTypeId() : "",
                entity.getPayoutMethodId() != null ? entity.getPayoutMethodId() : "",
                entity.getCountry() != null ? entity.getCountry() : "");

        // 对比查询条件是否匹配，匹配则返回基准汇率
        WasabiExchangeRateDto exchangeRate = wasabiMap.get(key);
        SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_GLOBAL_FEE_RATE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        BigDecimal feeRate = new BigDecimal(sysConfigTable.getValue());
        result.setExchangeRate(exchangeRate.getExchangeRate());
        result.setFeeRate(feeRate);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateGlobalFee(CardUpdateGlobalFeeEntity entity) throws ServiceException {
        sysConfigService.update("UCARD_GLOBAL_FEE_RATE", String.valueOf(entity.getFeeRate()));
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getWebsdkLink(WebsdkLinkAliEntity entity, Long id) throws ServiceException {
        CustomInfoTable table = customInfoRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CardMerchantUserTable merchantUserTable = merchantUsereRepository.findFirstById(entity.getCardId());
        if (merchantUserTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (1 == merchantUserTable.getAuthStatus().intValue()) {
            return BaseResultDto.result(201, "已认证");
        }
        CustomKycApproveTable approveTable = customKycApproveRepository.findFirstByCustomIdAndStatus(table.getId(), 1);

        if (null != approveTable) {
            throw ServiceException.exception("正在审核中");
        }
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_VERIFY_KYC_PROPERTY");
        if (sysConfigTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        SysKycConfigTable kycConfig = sysKycConfigService.getByCodeAndCountryAndEnable(sysConfigTable.getValue(), table.getCountry(),1);
        if (kycConfig == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (2 == kycConfig.getKycType().intValue()) {
            if (!Strings.isNullOrEmpty(merchantUserTable.getKycVerifyUrl())) {
                return BaseResultDto.success("success", merchantUserTable.getKycVerifyUrl());
            }
        }


        String cardType = table.getCardType();
        if ("CN".equals(merchantUserTable.getCountry()) && "PASSPORT".equals(merchantUserTable.getIdType())) {
            cardType = "PASSPORT";
        }
        CustomKycVerifyRecodeEntity customKycVerifyRecodeEntity = new CustomKycVerifyRecodeEntity();
        customKycVerifyRecodeEntity.setCountry(merchantUserTable.getCountry());
        customKycVerifyRecodeEntity.setConfig("CUSTOM_VERIFY_KYC_PROPERTY");
        customKycVerifyRecodeEntity.setCardType(cardType);
        customKycVerifyRecodeEntity.setVerifyId(merchantUserTable.getId());
        customKycVerifyRecodeEntity.setVerifyType(6);
        customKycVerifyRecodeEntity.setCustomAuth(table.getAuthStatus());
        customKycVerifyRecodeEntity.setEndUserId(Strings.isNullOrEmpty(table.getEndUserId()) ? UUID.randomUUID().toString() : table.getEndUserId());
        customKycVerifyRecodeEntity.setCustomId(table.getId());
        merchantUserTable.setExternalUserId(Strings.isNullOrEmpty(table.getExternalUserId()) ? UUID.randomUUID().toString() : table.getExternalUserId());
        customKycVerifyRecodeEntity.setExternalUserId(merchantUserTable.getExternalUserId());
        merchantUserTable.setAuthStatus(0);
        customKycVerifyRecodeEntity.setMetaInfo(entity.getMetaInfo());
        log.info(String.format("customKycVerifyRecodeEntity is :%s", JSON.toJSONString(customKycVerifyRecodeEntity)));
        BaseResultDto<CustomKycVerifyRecodeEntity> dto = kycFeignService.getWebsdkLink(customKycVerifyRecodeEntity);
        CustomKycVerifyRecodeEntity recodeEntity = dto.getData();
        merchantUserTable.setKycVerifyUrl(recodeEntity.getWebUrl());
        merchantUserTable.setApplicantId(recodeEntity.getApplicantId());
        customKycVerifyRecodeEntity.setExternalUserId(recodeEntity.getExternalUserId());
        merchantUserTable.setExternalUserId(recodeEntity.getExternalUserId());
        // 保存用户的applicant_id
        merchantUsereRepository.save(merchantUserTable);

        // 保存状态表中的external_user_id
        CardKycStatusTable kycStatusTable = kycStatusRepository.findFirstByUniqueIdAndStatus(merchantUserTable.getUniqueId(), 1);
        if (kycStatusTable != null) {
            kycStatusTable.setExternalUserId(customKycVerifyRecodeEntity.getExternalUserId());
            kycStatusRepository.save(kycStatusTable);
        }

        // 保存客户信息表中的end_user_id
        if (Strings.isNullOrEmpty(table.getEndUserId())) {
            table.setEndUserId(customKycVerifyRecodeEntity.getEndUserId());
            customInfoRepository.save(table);
        }
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(table.getCId());
        operateTable.setOperateType(3);
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(merchantUserTable.getUniqueId());
        cardOperateRepository.save(operateTable);
        return BaseResultDto.success("success", recodeEntity.getWebUrl());
    }

}
