package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardSensitiveDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiFieldInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiInfosDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.ucard.CardInfoRefreshEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiThird3dsTransactionEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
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
    private CardActivateRepository cardActivateRepository;

    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private MqSendService mqSendService;


    @Autowired
    private CardGlobalOrderDataAvailableRepository orderDataAvailableRepository;

    @Autowired
    private CardGlobalOrderDataRepository cardGlobalOrderDataRepository;

    @Autowired
    private CardGlobalOrderRepository cardGlobalOrderRepository;


    @Override
    public void expressRemittanceTransactionNotify(WasabiTransactionTransferDto dto) throws ServiceException {
        try {
            //查询订单
            CardGlobalOrderTable table = cardGlobalOrderRepository.findByOrderNo(dto.getOrderNo());
            if (table == null) {
                throw new ServiceException("订单不存在: {}", new Object[]{dto.getOrderNo()});
            }
            if (table.getStatus().equals("success")) {
                return;
            }
            //更新状态
            if (!table.getStatus().equals(dto.getStatus())) {
                table.setStatus(dto.getStatus());
                cardGlobalOrderRepository.save(table);
            }
            if (!table.getComplianceStatus().equals(dto.getComplianceStatus())) {
                table.setComplianceStatus(dto.getComplianceStatus());
                cardGlobalOrderRepository.save(table);
            }

            if ("pending_check".equals(dto.getComplianceStatus())) {
                //需要额外校验的参数
                if (CollectionUtils.isNotEmpty(dto.getRfiInfos())) {
                    for (WasabiRfiInfosDto rfiInfosDto : dto.getRfiInfos()) {

                        CardGlobalOrderDataTable orderDataTable = cardGlobalOrderDataRepository
                                .findByOrderNoAndRfiId(rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                        if (orderDataTable == null) {
                            orderDataTable = new CardGlobalOrderDataTable();
                        }

                        WasabiRfiFieldInfoDto rfiFieldInfo = rfiInfosDto.getRfiFieldInfo();
                        BeanUtils.copyProperties(rfiInfosDto, orderDataTable);
                        BeanUtils.copyProperties(rfiFieldInfo, orderDataTable);
                        cardGlobalOrderDataRepository.save(orderDataTable);
                        List<WasabiMethodDto> selectValues = rfiFieldInfo.getSelectValues();
                        if (CollectionUtils.isNotEmpty(selectValues)) {
                            //先清空
                            orderDataAvailableRepository.deleteAllByOrderNoAndRfiId(
                                    rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                            for (WasabiMethodDto selectValue : selectValues) {
                                CardGlobalOrderDataAvailableTable availableTable =
                                        new CardGlobalOrderDataAvailableTable();
                                availableTable.setOrderNo(rfiInfosDto.getOrderNo());
                                availableTable.setRfiId(rfiInfosDto.getRfiId());
                                availableTable.setValueId(selectValue.getValueId());
                                availableTable.setValue(selectValue.getValue());

                                orderDataAvailableRepository.save(availableTable);
                            }
                        }
                    }
                }

            }

            if (dto.getStatus().equals("success") || dto.getStatus().equals("fail")) {
            }
        } catch (Exception e) {
            log.error("速汇交易通知回调失败", e);
            throw new ServiceException("速汇交易通知回调失败");
        }

    }


    @JmsListener(destination = "WASABICARD_CARD_INFO_REFRESH")
    @Transactional(rollbackFor = Exception.class)
    public void activateCallback(String content) throws Exception {
        UcardCardTable table = JSON.parseObject(content, UcardCardTable.class);
        log.info(String.format("WASABICARD_CARD_ACTIVATE_QUERY,cardNo:%s", table.getCardNo()));
        if ("success".equals(table.getStatus())) {
            return;
        }
        //获取卡信息
        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(table.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        if (cardInfo == null) {
            return;
        }

        if ("Normal".equals(cardInfo.getStatus())) {
            //激活完成
            //获取敏感数据
            WasabiBalanceInfoEntity balanceInfoEntity = new WasabiBalanceInfoEntity();
            balanceInfoEntity.setCardNo(cardInfo.getCardNo());
            WasabiCardSensitiveDto cardSensitiveDto = getCardSensitive(balanceInfoEntity);

            //更新卡信息
            String cvv = cardSensitiveDto.getCvv();
            String expireDate = cardSensitiveDto.getExpireDate();
            String cardNumber = cardSensitiveDto.getCardNumber();
            String activateUrl = cardSensitiveDto.getActivateUrl();

            table.setCardNumber(cardNumber);
            table.setActivateUrl(activateUrl);
            table.setCvv(cvv);
            table.setExpireDate(expireDate);
            table.setBlocked(cardInfo.getBlocked());
            table.setRemark(cardInfo.getRemark());
            table.setModifyTime(new Date());
            cardRepository.save(table);

            if (StringUtils.isEmpty(cvv)) {
                mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
                return;
            }
            //更新激活记录
            CardActivateTable cardActivateTable = cardActivateRepository.findByMerchantOrderNo(table.getMerchantOrderNo());

            if (cardActivateTable != null && !"success".equals(cardActivateTable.getStatus())) {
                cardActivateTable.setStatus("success");
                cardActivateTable.setModifyTime(new Date());
                cardActivateRepository.save(cardActivateTable);
            }

            //根据激活记录创建第一笔充值记录
            CardRechargeOrderTable rechargeOrderTable =
                    rechargeOrderRepository.getFirstByCardNoAndRechargeType(table.getCardNo(), "1");
            if (rechargeOrderTable == null) {
                SysConfigTable sysConfigTable = sysConfigService.getByCode("WASABI_CARD_RECHARGE_AMOUNT");
                if (sysConfigTable == null) {
                    throw ServiceException.exception("system_error");
                }

                WasabiConfig config = getWasabiConfig();
                //充值
                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(table.getCardNo());
                depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
                depositEntity.setAmount(new BigDecimal(sysConfigTable.getValue()));
                TwoTuple<String, String> result = WasabiCommonUtil.post(
                        config.getApiUrl() + config.getCardDepositUrl(), JSON.toJSONString(depositEntity),
                        config
                );

                verifySignature(result, config.getWsbPublicKey());

                ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(),
                        new TypeReference<ResultData<WasabiDepositDto>>() {
                        });

                if (!resultData.isSuccess()) {
                    log.error("WASABICARD_CARD_ACTIVATE_QUERY ：充值默认金额异常！");
                    return;
                }
                WasabiDepositDto depositDto = resultData.getData();
                //入账
                CardRechargeOrderTable orderTable = new CardRechargeOrderTable();
                BeanUtils.copyProperties(depositDto, orderTable);
                orderTable.setFee(BigDecimal.ZERO);
                orderTable.setApproveStatus(2);
                orderTable.setUniqueId(table.getUniqueId());
                orderTable.setTransactionTime(DateUtil.formatTimestamp(depositDto.getTransactionTime()));
                orderTable.setCurrency("USD");
                orderTable.setReceivedCurrency("USD");
                orderTable.setAddTime(new Date());
                orderTable.setRechargeType("1");
                orderTable.setCardNumber(table.getCardNumber());
                rechargeOrderRepository.save(orderTable);
                // 添加第一笔卡操作记录
                CardOperateTable cardOperateTable = new CardOperateTable();
                cardOperateTable.setCardNo(table.getCardNo());
                cardOperateTable.setOperateUser(null);
                cardOperateTable.setOperateType(9);
                cardOperateTable.setStatus("success");
                cardOperateTable.setAddTime(new Date());
                cardOperateTable.setUniqueId(table.getUniqueId());
                cardOperateRepository.save(cardOperateTable);

                if ("success".equals(orderTable.getStatus())) {

                    // 更新卡信息
                    table.setStatus("success");
                    table.setModifyTime(new Date());
                    cardRepository.save(table);

                    // 发送操作结果邮件
                    this.sendActivateCardSuccessEmail(table);
                }
            }
        } else if ("cancel".equals(cardInfo.getStatus())) {
            if (!"cancel".equals(table.getCardStatus())) {
                table.setCardStatus("cancel");
                cardRepository.save(table);
            }

        } else if ("blocked".equals(cardInfo.getStatus())) {
            //封禁の卡
            if (!table.getBlocked()) {
                table.setBlocked(true);
                cardRepository.save(table);
            }
        }

    }

    @Override
    public BaseResultDto refreshCardInfo(CardInfoRefreshEntity entity) throws ServiceException {
        UcardCardTable table = cardRepository.getFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("The card information does not exist");
        }
        //需要放到队列里面
        if ("wait_process".equals(table.getStatus()) || "processing".equals(table.getStatus())) {
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
            return BaseResultDto.success();
        }

        //获取卡信息
        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(table.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        if (cardInfo == null) {
            return BaseResultDto.success();
        }
        //冻结 解冻状态 正常 终止 状态
        String status = cardInfo.getStatus();

        if ("Normal".equals(status)) {
            if (StringUtils.isEmpty(table.getCvv())) {
                mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table));
            }
        } else if ("Freeze".equals(status)) {
            if (!"2".equals(table.getFreezeType()) || !"success".equals(table.getFreezeStatus())) {
                table.setFreezeType("2");
                table.setFreezeStatus("success");
                cardRepository.save(table);
            }
        } else if ("Freezing".equals(status)) {
            if (!"2".equals(table.getFreezeType())
                    || !"processing".equals(table.getFreezeStatus())) {
                table.setFreezeType("2");
                table.setFreezeStatus("processing");
                cardRepository.save(table);
            }
        } else if ("UnFreezing".equals(status)) {
            if (!"1".equals(table.getFreezeType())
                    || !"processing".equals(table.getFreezeStatus())) {
                table.setFreezeType("1");
                table.setFreezeStatus("processing");
                cardRepository.save(table);
            }
        } else if ("cancel".equals(status)) {
            if (!"cancel".equals(table.getCardStatus())) {
                table.setCardStatus("cancel");
                cardRepository.save(table);
            }

        } else if ("blocked".equals(status)) {
            //封禁の卡
            if (!table.getBlocked()) {
                table.setBlocked(true);
                cardRepository.save(table);
            }
        }

        return BaseResultDto.success();
    }

    /**
     * <p>
     * 查询 3ds 信息 激活码
     *
     * @param entity entity
     */
    @Override
    public BaseResultDto<WasabiThird3dsTransactionDto> getActivationCode(WasabiThird3dsTransactionEntity entity)
            throws ServiceException {
        WasabiConfig config = getWasabiConfig();
        try {
            entity.setPageNum(1L);
            entity.setPageSize(10L);
            entity.setType("activation_code");
            TwoTuple<String, String> result = WasabiCommonUtil.post(
                    config.getApiUrl() + config.getThird3dsTransactionUrl(), JSON.toJSONString(entity),
                    config
            );

            verifySignature(result, config.getWsbPublicKey());
            ResultData resultData = JSON.parseObject(result.getSecond(), ResultData.class);
            JSONObject data = JSON.parseObject(resultData.getData().toString());
            Integer total = data.getInteger("total");
            if (total == null || total <= 0) {
                return BaseResultDto.error("未查询到数据");
            }
            JSONArray records = data.getJSONArray("records");
            List<WasabiThird3dsTransactionDto> dtos = records.toJavaList(WasabiThird3dsTransactionDto.class);
            WasabiThird3dsTransactionDto dto = null;
            if (CollectionUtils.isNotEmpty(dtos)) {
                dto = dtos.get(0);
                if (StringUtils.isNotEmpty(dto.getValues())) {
                    dto.setValues(RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey()));
                }
            }
            UcardCardTable cardTable = cardRepository.getByCardNo(entity.getCardNo());

            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setCardNo(cardTable.getCardNo());
            operateTable.setOperateUser(entity.getCId());
            operateTable.setOperateType(7);
            operateTable.setStatus("success");
            operateTable.setAddTime(new Date());
            operateTable.setUniqueId(cardTable.getUniqueId());
            cardOperateRepository.save(operateTable);

            return BaseResultDto.success(dto);
        } catch (Exception e) {
            log.error("查询激活码失败", e);
            throw new ServiceException("查询激活码失败");
        }
    }
}
