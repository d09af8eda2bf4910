package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.CardTypeDto;
import com.crm.rely.backend.core.dto.ucard.WalletBalanceDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiCardInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFreezeAndUnfreezeV2Dto;
import com.crm.rely.backend.core.entity.wasabi.WalletBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiCardInfoEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiDepositApproveEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiFreezeAndUnfreezeEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiWithdrawEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardTypeMapper;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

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
    private CardTransacOrderRepository cardTransacOrderRepository;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    @Autowired
    private CardTypeMapper cardTypeMapper;

    public WasabiFreezeAndUnfreezeV2Dto unfreezeV2(WasabiFreezeAndUnfreezeEntity entity) throws Exception {
        WasabiConfig config = getWasabiConfig();
        TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardUnfreezeV2Url(), JSON.toJSONString(entity), config);
        verifySignature(result, config.getWsbPublicKey());
        ResultData<WasabiFreezeAndUnfreezeV2Dto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiFreezeAndUnfreezeV2Dto>>() {});
        if(!resultData.isSuccess()) {
            throw new ServiceException(resultData.getMsg());
        }
        WasabiFreezeAndUnfreezeV2Dto dto = resultData.getData();
        return dto;
    }

    /**
     * 卡片充值
     * @param entity 充值信息
     * @return 充值结果
     * @throws ServiceException 异常
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardDeposit(WasabiBalanceEntity entity) throws ServiceException {
        //校验金额
        if(entity.getAmount() == null || entity.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
            return BaseResultDto.error("充值金额参数异常");
        }
        //校验卡片状态
        UcardCardTable cardTable = cardRepository.findByCardNo(entity.getCardNo());
        if(cardTable == null) {
            throw new ServiceException("卡片不存在");
        }
        if(cardTable.getBlocked() != null && cardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if(StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if(!"success".equals(cardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }

        //冻结类型 等于2，提示卡片冻结中，暂不支持此操作
        if ("2".equals(cardTable.getFreezeType())) {
            throw new ServiceException("卡片冻结中，暂不支持此操作");
        }

        //冻结类型 等于1 &&状态不是已解冻，提示卡片解冻中，暂不支持此操作
        if ("1".equals(cardTable.getFreezeType()) && !"success".equals(cardTable.getFreezeStatus())) {
            throw new ServiceException("卡片解冻中，暂不支持此操作");
        }

        //校验充值金额是否超过限额
        CardTypeDto cardTypeDto = cardTypeMapper.getByCardTypeId(cardTable.getCardTypeId());
        if(entity.getAmount().compareTo(cardTypeDto.getRechargeMinQuota()) < 0 ||
                entity.getAmount().compareTo(cardTypeDto.getRechargeMaxQuota()) > 0) {
            throw new ServiceException("充值金额超过限度！");
        }
        WasabiConfig config = getWasabiConfig();
        //设置商户订单号
        entity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(cardTable.getUniqueId());
        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());

        //计算手续费
        BigDecimal fee = getFee(entity.getAmount(), cardTable.getCardTypeId());
        BigDecimal balance = null == walletTable.getBalance() ? new BigDecimal(0) : walletTable.getBalance();
        if(balance.compareTo(entity.getAmount().add(fee)) < 0) {
            return BaseResultDto.error("余额不足！");
        }
        CardRechargeOrderTable table = new CardRechargeOrderTable();
        BeanUtils.copyProperties(entity, table);
        table.setStatus("processing");
        table.setFee(fee);
        table.setCurrency("USD");
        table.setApproveStatus(1);//待审批
        table.setCardNumber(cardTable.getCardNumber());
        table.setUniqueId(cardTable.getUniqueId());
        table.setAddTime(new Date());
        //保存充值订单信息，等待审核
        rechargeOrderRepository.save(table);
        walletTable.setBalance(balance.subtract(entity.getAmount().add(fee)));
        ucardWalletRepository.save(walletTable);
        //产生钱包流水
        UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
        walletRecordTable.setWalletId(walletTable.getId());
        walletRecordTable.setCId(walletTable.getCId());
        walletRecordTable.setAmount(entity.getAmount().negate());//负数表示减少
        walletRecordTable.setFee(fee);
        walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        walletRecordTable.setOrderNo(entity.getMerchantOrderNo());
        walletRecordTable.setStatus(1);
        walletRecordTable.setType(3);//金额减少
        walletRecordTable.setAddTime(new Date());
        ucardWalletRecordRepository.save(walletRecordTable);
        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setOperateUser(entity.getCId());
        cardOperateTable.setCardNo(cardTable.getCardNo());
        cardOperateTable.setOperateType(12);
        cardOperateTable.setStatus("success");
        cardOperateTable.setAddTime(new Date());
        cardOperateTable.setUniqueId(cardTable.getUniqueId());
        cardOperateRepository.save(cardOperateTable);
        //给商户发送邮件
        sendRechargeReviewEmail(userTable, cardTable.getCardNumber(), entity.getAmount(), fee, table.getAddTime());
        return BaseResultDto.success();
    }

    /**
     * 卡片充值审核
     * @param entity
     * @throws Exception
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardDepositApprove(WasabiDepositApproveEntity entity) throws Exception {
        List<Long> ids = entity.getIds();
        if(CollectionUtils.isEmpty(ids)) {
            throw new ServiceException("审核id为空");
        }
        for (Long id : ids) {
            CardRechargeOrderTable table = rechargeOrderRepository.getFirstById(id);
            if(table == null) {
                throw new ServiceException("充值订单不存在");
            }
            if(entity.getApproveStatus() == null) {
                throw new ServiceException("请选择审批结果");
            }
            if(table.getApproveStatus() == 2) {
                continue;
            }
            //校验卡片状态
            UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
            if(cardTable.getBlocked() != null && cardTable.getBlocked()) {
                throw new ServiceException("该卡片已被锁定");
            }
            if(StringUtils.isNotEmpty(cardTable.getCardStatus()) && "cancel".equals(cardTable.getCardStatus())) {
                throw new ServiceException("该卡片已被注销");
            }
            CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
            UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(table.getMerchantOrderNo());

            if(entity.getApproveStatus() == 2) {
                //通过审批
                WasabiConfig config = getWasabiConfig();
                //封装数据
                WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
                depositEntity.setCardNo(table.getCardNo());
                depositEntity.setMerchantOrderNo(table.getMerchantOrderNo());
                depositEntity.setAmount(table.getAmount());

                //发起充值
                TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardDepositUrl(), JSON.toJSONString(depositEntity), config);
                verifySignature(result, config.getWsbPublicKey());
                ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {});
                if(!resultData.isSuccess()) {
                    return BaseResultDto.error(resultData.getMsg());
                }
                WasabiDepositDto dto = resultData.getData();
                BeanUtils.copyProperties(dto, table);
                table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                table.setAddTime(new Date());
                table.setApproveStatus(2);//审核通过
                table.setCurrency("USD");
                table.setReceivedCurrency("USD");
                rechargeOrderRepository.save(table);
                int status;
                //充值状态 success:成功 fail:失败 processing:处理中
                if("success".equals(dto.getStatus())) {
                    status = 2;
                    sendCardRechargeSuccessEmail(userTable, table);
                }else if("fail".equals(dto.getStatus())){
                    status = 3;
                    //退还手续费+充值金额
                    BigDecimal balance = walletTable.getBalance().add(table.getAmount()).add(table.getFee());
                    walletTable.setBalance(balance);
                    ucardWalletRepository.save(walletTable);
                    UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                    walletRecordTable.setWalletId(walletTable.getId());
                    walletRecordTable.setCId(walletTable.getCId());
                    walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                    walletRecordTable.setFee(BigDecimal.ZERO);
                    walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                    walletRecordTable.setOrderNo("-");
                    walletRecordTable.setStatus(2);
                    walletRecordTable.setType(4);//金额增加
                    walletRecordTable.setAddTime(new Date());
                    ucardWalletRecordRepository.save(walletRecordTable);
                    sendCardRechargeReviewFailEmail(userTable, table, Long.valueOf(entity.getApproveDesc()));
                }else{
                    status = 1;
                }
                recordTable.setStatus(status);
                recordTable.setType(3);//金额减少
                ucardWalletRecordRepository.save(recordTable);
            }else if(entity.getApproveStatus() == 3) {
                //审核不通过，退还手续费+充值金额，将充值订单改为失败
                BigDecimal balance = walletTable.getBalance().add(table.getAmount()).add(table.getFee());
                walletTable.setBalance(balance);
                ucardWalletRepository.save(walletTable);
                recordTable.setStatus(3);
                ucardWalletRecordRepository.save(recordTable);

                UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                walletRecordTable.setWalletId(walletTable.getId());
                walletRecordTable.setCId(walletTable.getCId());
                walletRecordTable.setAmount(table.getAmount().add(table.getFee()));
                walletRecordTable.setFee(BigDecimal.ZERO);
                walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                walletRecordTable.setOrderNo("-");
                walletRecordTable.setStatus(2);
                walletRecordTable.setType(4);//金额增加
                walletRecordTable.setAddTime(new Date());
                ucardWalletRecordRepository.save(walletRecordTable);
                table.setStatus("fail");
                table.setApproveStatus(3);
                rechargeOrderRepository.save(table);
            }

            CardOperateTable cardOperateTable = new CardOperateTable();
            cardOperateTable.setOperateUser(entity.getCId());
            cardOperateTable.setCardNo(table.getCardNo());
            cardOperateTable.setOperateType(13);
            cardOperateTable.setStatus("success");
            cardOperateTable.setAddTime(new Date());
            cardOperateTable.setUniqueId(userTable.getUniqueId());
            cardOperateRepository.save(cardOperateTable);
        }
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public BaseResultDto cardWithdraw(WasabiWithdrawEntity entity) throws Exception {
        if(entity.getAmount().compareTo(new BigDecimal("0.01")) < 0) {
            throw new ServiceException("金额不能小于0.01");
        }
        //校验卡片状态
        UcardCardTable ucardCardTable = cardRepository.getFirstById(entity.getId());
        if(ucardCardTable.getBlocked() != null && ucardCardTable.getBlocked()) {
            throw new ServiceException("该卡片已被锁定");
        }
        if(StringUtils.isNotEmpty(ucardCardTable.getCardStatus()) && "cancel".equals(ucardCardTable.getCardStatus())) {
            throw new ServiceException("该卡片已被注销");
        }
        if(!"success".equals(ucardCardTable.getStatus())) {
            throw new ServiceException("卡片未激活");
        }
        //冻结类型 等于2，提示卡片冻结中，暂不支持此操作
        if ("2".equals(ucardCardTable.getFreezeType())) {
            throw new ServiceException("卡片冻结中，暂不支持此操作");
        }
        //冻结类型 等于1 &&状态不是已解冻，提示卡片解冻中，暂不支持此操作
        if ("1".equals(ucardCardTable.getFreezeType()) && !"success".equals(ucardCardTable.getFreezeStatus())) {
            throw new ServiceException("卡片解冻中，暂不支持此操作");
        }

        WasabiCardInfoEntity infoEntity = new WasabiCardInfoEntity();
        infoEntity.setCardNo(ucardCardTable.getCardNo());
        WasabiCardInfoDto cardInfo = getCardInfo(infoEntity);
        if(cardInfo == null || !"Normal".equals(cardInfo.getStatus())) {
            throw new ServiceException("卡片非正常状态，不允许调用此接口");
        }

        WasabiBalanceInfoEntity balanceInfoEntity = new WasabiBalanceInfoEntity();
        balanceInfoEntity.setCardNo(ucardCardTable.getCardNo());
        //查卡余额
        WasabiBalanceInfoDto balanceInfoDto = getBalanceInfo(balanceInfoEntity).getData();
        if(balanceInfoDto.getAmount().compareTo(entity.getAmount()) < 0) {
            return BaseResultDto.error("卡余额不足");
        }
        WasabiConfig config = getWasabiConfig();
        //封装数据
        WasabiBalanceEntity depositEntity = new WasabiBalanceEntity();
        depositEntity.setCardNo(ucardCardTable.getCardNo());
        depositEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
        depositEntity.setAmount(entity.getAmount());
        ResultData<WasabiDepositDto> resultData = withdraw(depositEntity, config);
        if(!resultData.isSuccess()) {
            return BaseResultDto.error(resultData.getMsg());
        }
        WasabiDepositDto dto = resultData.getData();
        CardTransacOrderTable table = new CardTransacOrderTable();
        BeanUtils.copyProperties(dto, table);
        cardTransacOrderRepository.save(table);

        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setUniqueId(ucardCardTable.getUniqueId());
        cardOperateTable.setMerchantOrderNo(dto.getMerchantOrderNo());
        cardOperateTable.setOrderNo(dto.getOrderNo());
        cardOperateTable.setCardNo(ucardCardTable.getCardNo());
        cardOperateTable.setOperateType(18); //卡钱包提币
        cardOperateTable.setOperateUser(entity.getCId());
        cardOperateTable.setStatus(dto.getStatus());
        cardOperateTable.setAddTime(new Date());
        cardOperateRepository.save(cardOperateTable);
        return BaseResultDto.success(table);
    }

    public ResultData<WasabiDepositDto> withdraw(WasabiBalanceEntity entity, WasabiConfig config) throws Exception {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() + config.getCardWithdrawUrl(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiDepositDto> resultData = JSON.parseObject(result.getSecond(), new TypeReference<ResultData<WasabiDepositDto>>() {});
            return resultData;
        }catch (Exception e) {
            log.error("卡扣款失败", e);
            throw new ServiceException("卡扣款失败");
        }
    }

    /**
     * 计算手续费
     * @param amount 交易金额
     * @param cardTypeId 卡类型
     * @return 手续费
     */
    public BigDecimal getFee(BigDecimal amount, Integer cardTypeId) {
        CardTypeDto cardTypeDto = cardTypeMapper.getByCardTypeId(cardTypeId);
        BigDecimal fee = BigDecimal.ZERO;
        if(cardTypeDto.getRechargeFeeRate() != null && cardTypeDto.getRechargeFeeRate().compareTo(BigDecimal.ZERO) > 0) {
            //手续费率转化为百分比
            fee = cardTypeDto.getRechargeFeeRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
        }
        //金额向上取整
        BigDecimal scale = amount.setScale(0, RoundingMode.UP);
        return scale.multiply(fee);
    }

    @Override
    public BaseResultDto<WalletBalanceDto> walletBalance(WalletBalanceEntity entity) throws ServiceException {
        UcardWalletTable table = ucardWalletRepository.getFirstByCId(entity.getCId());
        WalletBalanceDto dto = new WalletBalanceDto();
        if(table == null) {
            dto.setBalance(BigDecimal.ZERO);
        }else{
            BeanUtils.copyProperties(table, dto);
        }
        return BaseResultDto.success(dto);
    }

}
