package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardWalletRecordDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOccupationsDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUpdatePinDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.entity.ucard.CardRechargeOrderQueryEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletRecordPageEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiAuthTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdatePinEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPasswordResetTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardOccupationsTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.ListSplitUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardOccupationsMapper;
import com.crm.ucard.dao.mapper.CardWalletRecordMapper;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardPasswordResetRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardOccupationsRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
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
    private UcardCardRepository cardRepository;

    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;

    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardOccupationsMapper cardOccupationsMapper;

    @Autowired
    private UcardOccupationsRepository occupationsRepository;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    @Autowired
    private CardWalletRecordMapper walletRecordMapper;

    @Autowired
    private CardPasswordResetRepository passwordResetRepository;

    @Override
    public ResultWithPagerDto<CardWalletRecordDto> getCardWalletRecordPageList(CardWalletRecordPageEntity entity) throws ServiceException {
        try {
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = walletRecordMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (null == count || count <=0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardWalletRecordDto> cardlist = walletRecordMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, cardlist);
        } catch (Exception e) {
            log.error("获取钱包记录分页列表失败", e);
            throw new ServiceException("获取钱包记录分页列表失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto queryDepositOrder(CardRechargeOrderQueryEntity entity) throws Exception {
        try {
            CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(entity.getMerchantOrderNo());
            if (null == table) {
                throw new ServiceException("订单不存在");
            }
            if (StringUtils.isNotEmpty(table.getStatus()) && "success".equals(table.getStatus())) {// 成功状态不再更新
                return BaseResultDto.success(table);
            }
            WasabiTransactionEntity transactionEntity = new WasabiTransactionEntity();
            transactionEntity.setType("deposit");
            transactionEntity.setMerchantOrderNo(entity.getMerchantOrderNo());
            List<WasabiTransactionDto> dtos = getCardTransactionList(transactionEntity);
            if (CollectionUtils.isEmpty(dtos)) {
                return BaseResultDto.success(table);
            }

            WasabiTransactionDto dto = dtos.get(0);
            if (null == dto || null == dto.getStatus()) {
                return BaseResultDto.success(table);
            }
            if (!dto.getStatus().equals(table.getStatus())) {
                BeanUtils.copyProperties(dto, table);
                table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                table.setModifyTime(new Date());
                table.setCurrency("USD");
                table.setReceivedCurrency("USD");
                rechargeOrderRepository.save(table);

                UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(entity.getMerchantOrderNo());
                CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
                //更新钱包记录信息
                if (null != recordTable && StringUtils.isEmpty(table.getRechargeType())) {
                    if ("success".equals(dto.getStatus())) {
                        recordTable.setStatus(2);
                        //充值成功，发送邮件
                        sendCardRechargeSuccessEmail(userTable, table);
                    } else if ("fail".equals(dto.getStatus())) {
                        //返回钱包金额
                        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
                        recordTable.setStatus(3);
                        BigDecimal balance = null == walletTable.getBalance() ? new BigDecimal(0) : walletTable.getBalance();
                        walletTable.setBalance(balance.add(table.getAmount()).add(table.getFee()));
                        ucardWalletRepository.save(walletTable);
                        //新增钱包退款记录
                        UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                        walletRecordTable.setWalletId(walletTable.getId());
                        walletRecordTable.setCId(walletTable.getCId());
                        walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                        walletRecordTable.setFee(BigDecimal.ZERO);
                        walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                        walletRecordTable.setOrderNo("-");
                        walletRecordTable.setStatus(2);
                        walletRecordTable.setType(4);
                        walletRecordTable.setAddTime(new Date());
                        ucardWalletRecordRepository.save(walletRecordTable);
                    }
                    recordTable.setModifyTime(new Date());
                    ucardWalletRecordRepository.save(recordTable);
                }
            }
            return BaseResultDto.success(table);
        } catch (ServiceException e) {
            log.error("查询充值订单失败，错误信息：{}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("查询充值订单异常", e);
            throw new ServiceException("查询充值订单失败，请稍后重试");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updatePin(WasabiUpdatePinEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (null == cardTable) {
            throw new ServiceException("卡片不存在");
        }
        if (null != cardTable.getBlocked() && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        if (!"1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("当前卡状态不支持修改密码");
        }
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getUpdatePinUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUpdatePinDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUpdatePinDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiUpdatePinDto dto = resultData.getData();
            CardOperateTable table = new CardOperateTable();
            table.setCardNo(entity.getCardNo());
            table.setMerchantOrderNo(entity.getMerchantOrderNo());
            table.setOperateUser(entity.getCId());
            table.setAddTime(new Date());
            table.setStatus(dto.getStatus());
            table.setOperateType(16);
            table.setOrderNo(dto.getOrderNo());
            table.setUniqueId(cardTable.getUniqueId());
            cardOperateRepository.save(table);

            CardPasswordResetTable passwordResetTable = new CardPasswordResetTable();
            passwordResetTable.setCardNo(entity.getCardNo());
            passwordResetTable.setAddTime(new Date());
            passwordResetTable.setUniqueId(cardTable.getUniqueId());
            passwordResetTable.setPassword(entity.getPin());// 新密码
            passwordResetTable.setMerchantOrderNo(entity.getMerchantOrderNo());
            passwordResetTable.setStatus(dto.getStatus());

            passwordResetRepository.save(passwordResetTable);
            if ("success".equals(dto.getStatus())) {
                cardTable.setPin(entity.getPin());
                cardTable.setModifyTime(new Date());
                cardRepository.save(cardTable);
                //发送修改密码成功的邮件信息
                CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
                sendCardUpdatePasswordSuccessEmail(userTable, cardTable.getCardNumber());
            }
            return BaseResultDto.success(dto.getStatus());
        } catch (Exception e) {
            log.error("更新实体卡PIN失败", e);
            throw new ServiceException("更新实体卡PIN失败");
        }
    }

    @Override
    public List<WasabiTransactionDto> getCardTransactionList(WasabiTransactionEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
         entity.setPageNum(1L);
         entity.setPageSize(10L);
         TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardTransactionUrl(), JSON.toJSONString(entity), config);
         verifySignature(result, config.getWsbPublicKey());
         ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
         if (!resultData.isSuccess()) {
             throw new ServiceException(resultData.getMsg());
         }
         JSONObject data = JSON.parseObject(resultData.getData().toString());
         Integer total = data.getInteger("total");
         if (null == total || total <= 0) {
             return Collections.emptyList();
         }
         JSONArray records = data.getJSONArray("records");
         List<WasabiTransactionDto> dtos = records.toJavaList(WasabiTransactionDto.class);
         return dtos;
    }

    @Override
    public BaseResultDto<WasabiAuthTransactionDto> getAuthTransactionList(WasabiAuthTransactionEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardAuthTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (null == total || total <= 0) {
                throw new ServiceException("数据不存在");
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiAuthTransactionDto> dtos = records.toJavaList(WasabiAuthTransactionDto.class);
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取卡授权交易记录列表失败", e);
            throw new ServiceException("获取卡授权交易记录列表失败");
        }
    }

    @Override
    public List<WasabiThird3dsTransactionDto> getThird3dsTransactionList(WasabiThird3dsTransactionEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (null == total || total <= 0) {
                return Collections.emptyList();
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            if (CollectionUtils.isNotEmpty(dtos)) {
                for (WasabiThird3dsTransactionDto dto : dtos) {
                    if (StringUtils.isNotEmpty(dto.getValues())) {
                        dto.setValues(RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey()));
                    }
                }
            }
            return dtos;
        } catch (Exception e) {
            log.error("获取卡3ds交易记录失败", e);
            throw new ServiceException("获取卡3ds交易记录失败");
        }
    }

    @Override
    public BaseResultDto<List<WasabiOccupationsDto>> getOccupationList() throws ServiceException {
        try {
            List<UcardOccupationsTable> tables = occupationsRepository.findAll();
            List<WasabiOccupationsDto> dtos = tables.stream().map(wasabiDto -> {
                WasabiOccupationsDto dto = new WasabiOccupationsDto();
                BeanUtils.copyProperties(wasabiDto, dto);
                return dto;
            }).collect(Collectors.toList());
            return BaseResultDto.success(dtos);
        } catch (Exception e) {
            log.error("获取职业信息列表失败", e);
            throw new ServiceException("获取职业信息列表失败");
        }
    }

    @Override
    public void updateOccupationList() throws ServiceException {
        // 删除所有的职业信息，准备接收新的列表
        cardOccupationsMapper.deleteAll();
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderOccupationsUrl(), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiOccupationsDto>> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<List<WasabiOccupationsDto>>>() {
                    });
            if (!resultData.isSuccess()) {
                throw ServiceException.exception(resultData.getMsg());
            }
            Date now = new Date();
            List<WasabiOccupationsDto> dtos = resultData.getData();
            Map<String, WasabiOccupationsDto> uniqueMap = dtos.stream()
                    .collect(Collectors.toMap(
                            WasabiOccupationsDto::getOccupationCode,
                            dto -> dto,
                            (existing, replacement) -> existing
                    ));
            List<UcardOccupationsTable> tables = uniqueMap.values().stream().map(wasabiDto -> {
                UcardOccupationsTable dto = new UcardOccupationsTable();
                BeanUtils.copyProperties(wasabiDto, dto);
                dto.setAddTime(now);
                return dto;
            }).collect(Collectors.toList());
            List<List<UcardOccupationsTable>> lists = ListSplitUtil.split(tables);
            for (List<UcardOccupationsTable> list : lists) {
                cardOccupationsMapper.batchSave(list);
            }
        } catch (Exception e) {
            log.error("更新职业信息列表失败", e);
            throw new ServiceException("更新职业信息列表失败");
        }
    }

    public ResultData<WasabiUserDto> createHolderV2(WasabiUserEntity entity, WasabiConfig config) throws Exception {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderCreateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiUserDto>>() {
            });
            return resultData;
        } catch (Exception e) {
            log.error("创建持卡人V2失败", e);
            throw new ServiceException("创建持卡人V2失败");
        }
    }
}
