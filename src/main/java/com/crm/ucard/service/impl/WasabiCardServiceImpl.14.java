package com.crm.ucard.service.impl;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.CardGlobalOrderDataAvailableDto;
import com.crm.rely.backend.core.dto.ucard.CardGlobalOrderDataDto;
import com.crm.rely.backend.core.dto.ucard.CardGlobalOrderDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiFieldInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiInfosDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.base.BaseApproveEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.ucard.CardCreateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.ucard.CardGlobalOrderPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardQueryExchangeRateEntity;
import com.crm.rely.backend.core.entity.ucard.CardUpdateGlobalOrderEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.enums.CardTransacStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionTypeEnum;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardGlobalOrderMapper;
import com.crm.ucard.dao.repository.CardGlobalOrderDataAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.SysReasonsRefusalRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    private SysConfigService sysConfigService;

    @Autowired
    private UcardCardRepository cardRepository;

    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    @Autowired
    private EmailService emailService;

    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;

    @Autowired
    private CardGlobalOrderDataAvailableRepository orderDataAvailableRepository;

    @Autowired
    private CardGlobalOrderDataRepository cardGlobalOrderDataRepository;

    @Autowired
    private CardGlobalOrderRepository cardGlobalOrderRepository;

    @Autowired
    private CardGlobalOrderMapper globalOrderMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto createGlobalOrder(CardCreateGlobalOrderEntity entity) throws Exception {
        if (entity.getTransferAmount().compareTo(BigDecimal.ZERO) > 0 && entity.getAmount().compareTo(BigDecimal.ZERO) > 0) {
            SysConfigTable sysConfigTable = sysConfigService.getByCode("UCARD_GLOBAL_FEE_RATE");
            if (sysConfigTable == null) {
                throw ServiceException.exception("system_error");
            }
            // 创建订单时的需要扣款总金额
            BigDecimal fee = entity.getAmount().multiply(new BigDecimal(sysConfigTable.getValue())).divide(BigDecimal.valueOf(100L), 2, RoundingMode.HALF_UP);
            BigDecimal deductionAmount = entity.getAmount().add(fee);

            CardTransacOrderTable orderTable = new CardTransacOrderTable();
            String deductionAccountStatus = null;
            CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(entity.getUniqueId());
            WasabiConfig config = this.getWasabiConfig();
            if ("2".equals(entity.getDeductionAccountType())) {
                // 扣款账户为电子钱包
                UcardWalletTable walletTable = ucardWalletRepository.getFirstById(Long.valueOf(entity.getCardNumber()));
                if (walletTable == null || walletTable.getBalance().compareTo(deductionAmount) < 0) {
                    return BaseResultDto.error("INSUFFICIENT_BALANCE");
                }
                walletTable.setBalance(walletTable.getBalance().subtract(deductionAmount));
                ucardWalletRepository.save(walletTable);
                UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                walletRecordTable.setWalletId(walletTable.getId());
                walletRecordTable.setCId(walletTable.getCId());
                walletRecordTable.setAmount(entity.getAmount());
                walletRecordTable.setFee(fee);
                walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                walletRecordTable.setOrderNo("-");
                walletRecordTable.setStatus(2);
                walletRecordTable.setType(7);
                ucardWalletRecordRepository.save(walletRecordTable);
                deductionAccountStatus = "2";
            } else if ("1".equals(entity.getDeductionAccountType())) {
                // 扣款账户为卡
                UcardCardTable cardTable = cardRepository.getByCardNumber(entity.getCardNumber());
                WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
                infoEntity.setCardNo(cardTable.getCardNo());
                WasabiBalanceInfoDto infoDto = this.getBalanceInfo(infoEntity).getData();
                if (infoDto.getAmount().compareTo(deductionAmount) < 0) {
                    return BaseResultDto.error("INSUFFICIENT_BALANCE");
                }

                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(cardTable.getCardNo());
                depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
                depositEntity.setAmount(deductionAmount);
                ResultData<WasabiDepositDto> resultData = this.withdraw(depositEntity, config);
                if (!resultData.isSuccess()) {
                    return BaseResultDto.error(resultData.getMsg());
                }
                WasabiDepositDto dto = resultData.getData();
                BeanUtils.copyProperties(dto, orderTable);
                orderTable.setFee(BigDecimal.ZERO);
                cardTransacOrderRepository.save(orderTable);

                deductionAccountStatus = GlobalOrderDeductionTypeEnum.matchCode(dto.getStatus());
            }

            // 创建速汇交易订单
            CardGlobalOrderTable table = new CardGlobalOrderTable();
            BeanUtils.copyProperties(entity, table);
            table.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            table.setCustomId(userTable.getCustomId());
            table.setUniqueId(userTable.getUniqueId());
            // 扣款金额（不含手续费）
            table.setDeductionAmount(entity.getAmount());
            table.setDeductionFee(fee);
            table.setDeductionMerchantOrderNo(orderTable.getMerchantOrderNo());
            table.setDeductionAccountStatus(deductionAccountStatus);
            // 待审核
            table.setApproveStatus(1);
            table.setAddTime(new Date());
            cardGlobalOrderRepository.save(table);

            // 记录操作
            CardOperateTable operateTable = new CardOperateTable();
            operateTable.setUniqueId(userTable.getUniqueId());
            operateTable.setStatus("success");
            operateTable.setOperateType(19);
            operateTable.setOperateUser(entity.getCId());
            operateTable.setAddTime(new Date());
            cardOperateRepository.save(operateTable);

            // 发送等待审核邮件
            sendGlobalOrderReviewEmail(userTable, table);
            return BaseResultDto.success();
        }
        throw ServiceException.exception("parameter_error");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto updateGlobalOrder(CardUpdateGlobalOrderEntity entity) throws ServiceException {
        CardGlobalOrderTable table = cardGlobalOrderRepository.findFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        if (table.getApproveStatus() == 2) {
            return BaseResultDto.error("订单已经审核通过");
        }
        if (StringUtils.isNotEmpty(table.getStatus()) && !table.getStatus().equals(CardTransacStatusEnum.WAIT_PROCESS.getCode())) {
            return BaseResultDto.error("订单处理中");
        }
        BeanUtils.copyProperties(entity, table);
        cardGlobalOrderRepository.save(table);

        // 记录操作
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setUniqueId(table.getUniqueId());
        operateTable.setStatus("success");
        operateTable.setOperateType(20);
        operateTable.setOperateUser(entity.getCId());
        operateTable.setAddTime(new Date());
        cardOperateRepository.save(operateTable);
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
        // 重新发送邮件
        sendGlobalOrderReviewEmail(userTable, table);
        return BaseResultDto.success();
    }

    private void sendGlobalOrderReviewEmail(CardMerchantUserTable userTable, CardGlobalOrderTable orderTable) throws ServiceException {
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        SysConfigTable emailConfigTable = sysConfigService.getByCode("GLOBAL_ORDER_REVIEW_EMAIL");
        if (emailConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(9);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_EMAIL_V", userTable.getEmail());
        map.put("V_PHONE_V", userTable.getMobile());
        map.put("V_AMOUNT_V", String.valueOf(orderTable.getDeductionAmount()));
        map.put("V_C_ID_V", String.valueOf(userTable.getCId()));
        map.put("V_FEE_V", String.valueOf(orderTable.getDeductionFee()));
        map.put("V_APPLY_TIME_V", DateUtil.formatTime(orderTable.getAddTime()));
        map.put("V_ORDER_NUMBER_V", orderTable.getMerchantOrderNo());

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME GLOBAL ORDER REVIEW");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.GLOBAL_ORDER_REVIEW);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("GLOBAL_ORDER_REVIEW");
        // 收件人
        sysEmailSendEntity.setUsers(emailConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendGlobalOrderReviewFailEmail(CardMerchantUserTable userTable, Long reason, String merchantOrderNo) throws ServiceException {
        String reasonsRefusal = "";
        if (reason != null) {
            SysReasonsRefusalTable rejectTable = sysReasonsRefusalRepository.getFirstById(reason);
            if (rejectTable != null) {
                if (CountryUtil.isCN(userTable.getCountry())) {
                    reasonsRefusal = rejectTable.getContent();
                } else {
                    reasonsRefusal = rejectTable.getEnContent();
                }

            }
        }
        String name = CustomInfoUtil.getName(userTable.getFirstName(), null, userTable.getLastName());
        Map<String, String> map = new HashMap<>(3);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", name);
        map.put("V_REASONS_REFUSAL_V", reasonsRefusal);
        map.put("V_ORDER_NUMBER_V", merchantOrderNo);
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME USER INFO REVIEW FAILURE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.USER_INFO_REVIEW_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(userTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("USER_INFO_REVIEW_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(userTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResultWithPagerDto<CardGlobalOrderDto> queryGlobalOrderList(CardGlobalOrderPageEntity entity) throws ServiceException {
        try {
            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
            }
            Integer count = globalOrderMapper.countList(entity);
            PageDto pageDto = PageDto.format(entity, count);
            if (count == null || count <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CardGlobalOrderDto> dtos = globalOrderMapper.pageList(entity);
            if (CollectionUtils.isNotEmpty(dtos)) {
                for (CardGlobalOrderDto dto : dtos) {
                    List<CardGlobalOrderDataTable> orderDataTables = cardGlobalOrderDataRepository.findAllByOrderNo(dto.getOrderNo());
                    if (CollectionUtils.isNotEmpty(orderDataTables)) {
                        List<CardGlobalOrderDataDto> orderDataDtos = new ArrayList<>();
                        for (CardGlobalOrderDataTable orderDataTable : orderDataTables) {
                            CardGlobalOrderDataDto dataDto = new CardGlobalOrderDataDto();
                            BeanUtils.copyProperties(orderDataTable, dataDto);
                            List<CardGlobalOrderDataAvailableTable> dataAvailableTables = orderDataAvailableRepository.findAllByOrderNoAndRfiId(orderDataTable.getOrderNo(), orderDataTable.getRfiId());
                            if (CollectionUtils.isNotEmpty(dataAvailableTables)) {
                                List<CardGlobalOrderDataAvailableDto> availableDtos = new ArrayList<>();
                                for (CardGlobalOrderDataAvailableTable dataAvailableTable : dataAvailableTables) {
                                    CardGlobalOrderDataAvailableDto availableDto = new CardGlobalOrderDataAvailableDto();
                                    BeanUtils.copyProperties(dataAvailableTable, availableDto);
                                    availableDtos.add(availableDto);
                                }
                                dataDto.setAvailableDtos(availableDtos);
                            }
                            orderDataDtos.add(dataDto);
                        }
                        dto.setDataDtos(orderDataDtos);
                    }
                }
            }
            return ResultWithPagerDto.success(pageDto, dtos);
        } catch (Exception e) {
            log.error("速汇交易订单分页查询失败", e);
            throw new ServiceException("速汇交易订单分页查询失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto globalOrderApprove(BaseApproveEntity entity) throws Exception {
        CardGlobalOrderTable table = cardGlobalOrderRepository.findFirstById(entity.getId());
        if (table == null) {
            return BaseResultDto.error("info_not_found");
        }
        if (!"2".equals(table.getDeductionAccountStatus())) {
            return BaseResultDto.error("扣款未完成，暂不能审核");
        }
        if (table.getApproveStatus() != 1) {
            return BaseResultDto.error("当前订单不是待审核状态");
        }
        // 审核通过
        if (entity.getStatus() == 2) {
            WasabiConfig config = this.getWasabiConfig();
            CardQueryExchangeRateEntity rateEntity = new CardQueryExchangeRateEntity();
            rateEntity.setPayoutCurrency(table.getPayoutCurrency());
            rateEntity.setTransferTypeId(table.getTransferType());
            rateEntity.setCountry(table.getCountry());
            rateEntity.setPayoutMethodId(table.getPayoutMethod());
            BigDecimal exchangeRate = this.queryExchangeRate(rateEntity).getExchangeRate();
            // transferAmount 确定 transferCurrency 应转账金额
            table.setTransferAmount(table.getDeductionAmount().multiply(exchangeRate));

            WasabiTransactionTransferEntity transactionTransfer = new WasabiTransactionTransferEntity();
            BeanUtils.copyProperties(table, transactionTransfer);
            // 发起交易转账
            WasabiTransactionTransferDto transferDto = this.transactionTransfer(transactionTransfer, config);
            BeanUtils.copyProperties(transferDto, table);
            table.setApproveStatus(2);
            cardGlobalOrderRepository.save(table);
            // 收款人动态字段表数据
            List<WasabiRfiInfosDto> rfiInfos = transferDto.getRfiInfos();
            if (CollectionUtils.isNotEmpty(rfiInfos)) {
                rfiInfos.forEach(item -> {
                    WasabiRfiFieldInfoDto rfiFieldInfo = item.getRfiFieldInfo();
                    CardGlobalOrderDataTable dataTable = new CardGlobalOrderDataTable();
                    BeanUtils.copyProperties(item, dataTable);
                    BeanUtils.copyProperties(rfiFieldInfo, dataTable);
                    dataTable.setMerchantOrderNo(transferDto.getMerchantOrderNo());
                    cardGlobalOrderDataRepository.save(dataTable);
                    // 下拉框/select 表数据
                    if (CollectionUtils.isNotEmpty(rfiFieldInfo.getSelectValues())) {
                        for (WasabiMethodDto selectValue : rfiFieldInfo.getSelectValues()) {
                            CardGlobalOrderDataAvailableTable availableTable = new CardGlobalOrderDataAvailableTable();
                            availableTable.setOrderNo(item.getOrderNo());
                            availableTable.setRfiId(item.getRfiId());
                            availableTable.setValueId(selectValue.getValueId());
                            availableTable.setValue(selectValue.getValue());
                            orderDataAvailableRepository.save(availableTable);
                        }
                    }
                });
            }
            // 交易失败，退款
            if ("fail".equals(transferDto.getStatus())) {
                this.refundTransacOrder(table);
            }
        } else if (entity.getStatus() == 3) {
            // 审核拒绝
            table.setApproveStatus(3);
            cardGlobalOrderRepository.save(table);
            this.refundTransacOrder(table);
        }
        return BaseResultDto.success();
    }

}
