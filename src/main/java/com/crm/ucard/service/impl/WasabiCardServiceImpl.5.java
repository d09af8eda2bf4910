package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiActiveCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFreezeAndUnfreezeV2Dto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOpenCardDto;
import com.crm.rely.backend.core.entity.wasabi.WasabiActiveCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUpdateBalanceEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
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
    private CardActivateRepository cardActivateRepository;
    @Autowired
    private CardOperateRepository cardOperateRepository;
    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    public ResultData<List<WasabiOpenCardDto>> openCard(WasabiOpenCardEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getOpenCardUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<List<WasabiOpenCardDto>> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<List<WasabiOpenCardDto>>>() {
            });
            return resultData;
        } catch (Exception e) {
            log.error("开卡失败", e);
            throw new ServiceException("开卡失败");
        }

    }

    @Override
    public List<WasabiHolderQueryDto> getHolderInfo(WasabiHolderQueryEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getHolderQueryUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            JSONArray records = data.getJSONArray("records");
            List<WasabiHolderQueryDto> dtos = records.toJavaList(WasabiHolderQueryDto.class);
            return dtos;
        } catch (Exception e) {
            log.error("获取持卡人列表失败", e);
            throw new ServiceException("获取持卡人列表失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto<WasabiActiveCardDto> activeCard(WasabiActiveCardEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        UcardCardTable table = cardRepository.findByCardNo(entity.getCardNo());
        if (table == null) {
            throw new ServiceException("卡片不存在");
        }
        if (table.getBlocked() != null && table.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(table.getCardStatus()) && "cancel".equals(table.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if ("wait_process".equals(table.getStatus()) || "processing".equals(table.getStatus())) {
            throw new ServiceException("该卡片正在激活中");
        }
        if ("success".equals(table.getStatus())) {
            throw new ServiceException("该卡片已激活");
        }
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getActiveCardUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiActiveCardDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiActiveCardDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiActiveCardDto dto = resultData.getData();
            CardActivateTable activateTable = new CardActivateTable();
            dto.setStatus("processing");
            BeanUtils.copyProperties(entity, activateTable);
            BeanUtils.copyProperties(dto, activateTable);
            activateTable.setUniqueId(table.getUniqueId());
            activateTable.setAddTime(new Date());
            cardActivateRepository.save(activateTable);

            BeanUtils.copyProperties(entity, table);
            table.setStatus("processing");
            table.setModifyTime(new Date());
            cardRepository.save(table);
            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setCardNo(table.getCardNo());
            operateTable.setMerchantOrderNo(entity.getMerchantOrderNo());
            operateTable.setOperateUser(entity.getCId());
            operateTable.setOperateType(8);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(table.getUniqueId());
            cardOperateRepository.save(operateTable);
            return BaseResultDto.success();
        } catch (Exception e) {
            log.error("激活卡失败", e);
            throw new ServiceException("激活卡失败");
        }
    }

    @Override
    public WasabiCardInfoDto getCardInfo(WasabiCardInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardInfoDto>>() {
            });
            if (!resultData.isSuccess()) {
                log.error("获取卡信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            }
            WasabiCardInfoDto dto = resultData.getData();
            return dto;
        } catch (Exception e) {
            log.error("获取卡信息失败", e);
            throw new ServiceException("获取卡信息失败");
        }
    }

    @Override
    public WasabiCardSensitiveDto getCardSensitive(WasabiBalanceInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardSensitiveUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiCardSensitiveDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiCardSensitiveDto>>() {
            });
            if (!resultData.isSuccess()) {
                log.error("获取卡敏感信息失败,cardNo{},message{}", entity.getCardNo(), resultData.getMsg());
                return null;
            }
            WasabiCardSensitiveDto dto = resultData.getData();
            dto.setCvv(RsaUtils.decryptPrivateKey(dto.getCvv(), config.getPrivateKey()));
            dto.setExpireDate(RsaUtils.decryptPrivateKey(dto.getExpireDate(), config.getPrivateKey()));
            dto.setCardNumber(RsaUtils.decryptPrivateKey(dto.getCardNumber(), config.getPrivateKey()));
            dto.setActivateUrl(RsaUtils.decryptPrivateKey(dto.getActivateUrl(), config.getPrivateKey()));
            return dto;
        } catch (Exception e) {
            log.error("获取卡敏感信息失败", e);
            throw new ServiceException("获取卡敏感信息失败");
        }
    }

    @Override
    public BaseResultDto<WasabiBalanceInfoDto> getBalanceInfo(WasabiBalanceInfoEntity entity) throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.getByCardNo(entity.getCardNo());
        if (cardTable != null && "unactivate".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardBalanceInfoUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiBalanceInfoDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiBalanceInfoDto>>() {
            });
            if (!resultData.isSuccess()) {
                return BaseResultDto.error(resultData.getMsg());
            }
            WasabiBalanceInfoDto dto = resultData.getData();
            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("获取卡余额失败", e);
            throw new ServiceException("获取卡余额失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateBalance(WasabiUpdateBalanceEntity entity) throws ServiceException {
        if (entity.getType() == null) {
            return BaseResultDto.error("请选择转入转出类型");
        }

        UcardWalletTable table = ucardWalletRepository.findFirstByCId(entity.getCId());
        if (table == null) {
            throw new ServiceException("用户钱包不存在");
        }
        if (entity.getAmount() == null || entity.getAmount().compareTo(BigDecimal.ZERO) < 0) {
            throw new ServiceException("金额为空");
        }
        UcardWalletRecordTable recordTable = new UcardWalletRecordTable();
        recordTable.setFee(BigDecimal.ZERO);
        recordTable.setStatus(2);
        recordTable.setAddTime(new Date());
        recordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        recordTable.setOrderNo("-");
        recordTable.setWalletId(table.getId());
        recordTable.setCId(entity.getCId());
        if (entity.getType() == 1) {
            // 转入钱包
            table.setBalance(table.getBalance().add(entity.getAmount()));
            recordTable.setType(5);
            recordTable.setAmount(entity.getAmount());
        } else if (entity.getType() == 2) {
            if (table.getBalance().subtract(entity.getAmount()).compareTo(BigDecimal.ZERO) < 0) {
                throw new ServiceException("用户钱包余额不足");
            }
            table.setBalance(table.getBalance().subtract(entity.getAmount()));
            recordTable.setType(6);
            recordTable.setAmount(entity.getAmount().negate());
        }
        ucardWalletRepository.save(table);
        ucardWalletRecordRepository.save(recordTable);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardFreeze(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if (cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        // 解冻成功
        if ("1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片当前状态不支持冻结");
        }
        if ("2".equals(cardTable.getFreezeType())) {
            if ("success".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片已冻结");
            }
            if (!"fail".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片冻结处理中");
            }
        }
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        WasabiFreezeAndUnfreezeV2Dto dto = freezeV2(entity);

        CardOperateTable table = new CardOperateTable();
        table.setCardNo(entity.getCardNo());
        table.setMerchantOrderNo(entity.getMerchantOrderNo());
        table.setOperateUser(entity.getCId());
        table.setAddTime(new Date());
        table.setStatus(dto.getStatus());
        table.setOperateType(14);
        table.setOrderNo(dto.getOrderNo());
        table.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(table);
        // 冻结失败时卡片保持已解冻状态(cardFreezeType 1:已解冻 2:已冻结)
        if ("fail".equals(dto.getStatus())) {
            cardTable.setFreezeType("1");
            cardTable.setFreezeStatus("success");
        } else {
            cardTable.setFreezeType("2");
            cardTable.setFreezeStatus(dto.getStatus());
        }
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardUnfreeze(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if (cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if (cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if (StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if (!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        // 冻结成功
        if ("2".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片当前状态不支持冻结");
        }
        if ("1".equals(cardTable.getFreezeType())) {
            if ("success".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片已解冻");
            }
            if (!"fail".equals(cardTable.getFreezeStatus())) {
                throw new ServiceException("卡片解冻处理中");
            }
        }
        WasabiConfig config = getWasabiConfig();
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        WasabiFreezeAndUnfreezeV2Dto dto = unfreezeV2(entity);
        CardOperateTable table = new CardOperateTable();
        table.setCardNo(entity.getCardNo());
        table.setMerchantOrderNo(entity.getMerchantOrderNo());
        table.setOperateUser(entity.getCId());
        table.setAddTime(new Date());
        table.setStatus(dto.getStatus());
        table.setOperateType(15);
        table.setOrderNo(dto.getOrderNo());
        table.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(table);
        // 解冻失败时卡片保持已冻结状态(cardFreezeType 1:已解冻 2:已冻结)
        if ("fail".equals(dto.getStatus())) {
            cardTable.setFreezeType("2");
            cardTable.setFreezeStatus("success");
        } else {
            cardTable.setFreezeType("1");
            cardTable.setFreezeStatus(dto.getStatus());
        }
        cardTable.setModifyTime(new Date());
        cardRepository.save(cardTable);
        return BaseResultDto.success();
    }

    public WasabiFreezeAndUnfreezeV2Dto freezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardFreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {
        });
        if (!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }

}
