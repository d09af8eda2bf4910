package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardAuthorizationFeeTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPasswordResetTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardPasswordResetRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.model.TwoTuple;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.RsaUtils;
import com.crm.ucard.util.WasabiCommonUtil;
import java.math.BigDecimal;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Handles Wasabi card API calls and callbacks, keeping the apply, card, order, wallet and operate
 * tables in line with each callback's status.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService {

    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private CardApplyRepository cardApplyRepository;

    @Autowired
    private UcardCardRepository cardRepository;

    @Autowired
    private CardActivateRepository cardActivateRepository;

    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;

    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardTransacOrderRepository cardTransacOrderRepository;

    @Autowired
    private MqSendService mqSendService;

    @Autowired
    private UcardWalletRepository ucardWalletRepository;

    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    @Autowired
    private CardPasswordResetRepository passwordResetRepository;

    /**
     * Posts the holder update and parses the reply only after verifySignature has checked it
     * against the Wasabi public key.
     */
    @Override
    public ResultData<WasabiUserDto> updateHolderV2(WasabiUserEntity entity, WasabiConfig config) throws ServiceException {
        try {
            TwoTuple<String, String> result = WasabiCommonUtil.post(config.getApiUrl() +
                    config.getHolderUpdateV2Url(), JSON.toJSONString(entity), config);
            verifySignature(result, config.getWsbPublicKey());
            ResultData<WasabiUserDto> resultData = JSON.parseObject(result.getSecond(),
                    new TypeReference<ResultData<WasabiUserDto>>() {
                    }
            );
            return resultData;
        } catch (Exception e) {
            log.error("修改持卡人 V2失败", e);
            throw new ServiceException("修改持卡人 V2失败");
        }
    }

    /**
     * 根据回调的type不同，处理的逻辑也不同
     * - create: 创卡，失败则走退款；成功则新增卡信息到卡信息表，并发送开卡成功邮件
     * - deposit：充值
     * - cancel：注销，如果交易成功 修改卡状态
     * - Freeze / UnFreeze：冻结 / 解冻
     * - withdraw: 提现
     * - update_pin: 修改密码
     * - blocked: 异常状态 冻结
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardTransactionNotify(WasabiTransactionDto dto) throws Exception {
        // Switching on a String throws NullPointerException when the type is null. Types not
        // listed here are ignored without error.
        switch (dto.getType()){
            case "create":
                CardApplyTable applyTable = cardApplyRepository.getByMerchantOrderNo(dto.getMerchantOrderNo());
                if (null == applyTable) throw new ServiceException("卡片不存在");
                // Only a change of status is handled, so a repeated callback with the same status
                // does nothing.
                if(!applyTable.getStatus().equals(dto.getStatus())){
                    // The callback fields overwrite same-named apply fields, so the fail check
                    // below reads the callback's status, not the stored one.
                    BeanUtils.copyProperties(dto,applyTable);
                    cardApplyRepository.save(applyTable);
                    UcardCardTable cardTable =  cardRepository.getByCardNo(dto.getCardNo());
                    // If a card row already exists for this card number, this returns before both
                    // card creation and the refund path. A success callback therefore never
                    // creates a second card.
                    if(cardTable!=null){
                        return ;
                    }
                    if("success".equals(dto.getStatus())){
                        saveCardNumberStatus(applyTable.getCardNumber(), 3);
                        cardTable = new UcardCardTable();
                        BeanUtils.copyProperties(applyTable,cardTable);
                        // Clears the id copied from the apply row so the card is saved as its own
                        // row.
                        cardTable.setId(null);
                        cardTable.setStatus("unactivate");
                        cardTable.setType(dto.getType());
                        cardTable.setSubType(dto.getSubType());
                        cardTable.setTransactionTime(dto.getTransactionTime());
                        // Freeze type "1" with freeze status "success" is the unfrozen state.
                        // Freeze and UnFreeze below check for this pair.
                        cardTable.setFreezeStatus("success");
                        cardTable.setFreezeType("1");
                        cardTable.setAddTime(new Date());
                        cardRepository.save(cardTable);
                        //开卡成功
                        sendOpenCardSuccessEmail(cardTable);
                    }
                    //回调状态为fail，走退款
                    if("fail".equals(applyTable.getStatus())){
                        saveCardNumberStatus(applyTable.getCardNumber(),1);
                        applyTable.setTradeType(2);
                        failure(applyTable);

                    }
                }
                break;
            case "deposit":
                CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                if(table==null){
                    log.error("充值订单不存在-notifyParam : {}", JSON.toJSONString(dto));
                    throw new ServiceException("充值订单不存在");
                }
                // An order already marked success or fail is final, so later callbacks for it are
                // ignored.
                if("success".equals(table.getStatus()) || "fail".equals(table.getStatus())){
                    return;
                }
                UcardCardTable cardTable = cardRepository.getByCardNo(dto.getCardNo());
                // This runs before the status comparison, so any deposit callback for a known card
                // marks the card "success".
                if(cardTable!=null && !"success".equals(cardTable.getStatus())){
                    cardTable.setStatus("success");
                    cardTable.setType(dto.getType());
                    cardRepository.save(cardTable);
                }
                if(!table.getStatus().equals(dto.getStatus())){
                    BeanUtils.copyProperties(dto,table);
                    // The callback time is formatted through DateUtil before it is stored on the
                    // order.
                    table.setTransactionTime(DateUtil.formatTimestamp(dto.getTransactionTime()));
                    table.setModifyTime(new Date());
                    table.setCurrency("USD");
                    table.setReceivedCurrency("USD");
                    rechargeOrderRepository.save(table);
                    UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(dto.getMerchantOrderNo());
                    CardMerchantUserTable userTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
                    // Wallet records are settled only for orders with no recharge type, which are
                    // orders paid from the wallet.
                    if(recordTable!=null && StringUtils.isEmpty(table.getRechargeType())){
                        if("success".equals(dto.getStatus())){
                            //充值成功
                            recordTable.setStatus(2);
                            sendCardRechargeSuccessEmail(userTable,table);
                        }else if("fail".equals(dto.getStatus())){
                            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());
                            recordTable.setStatus(3);
                            // A null balance counts as zero. The refund is the amount plus the
                            // fee, e.g. amount 100 and fee 2 put 102 back.
                            BigDecimal balance = (null == walletTable.getBalance() ? new BigDecimal("0") : walletTable.getBalance());
                            walletTable.setBalance(balance.add(table.getAmount()).add(table.getFee()));
                            ucardWalletRepository.save(walletTable);
                            // The refund is a separate record (type 4, status 2, order number "-")
                            // with a new UCARD serial and no fee.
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
                        // The original wallet record is saved whether it ended as success (2) or
                        // fail (3).
                        recordTable.setModifyTime(new Date());
                        ucardWalletRecordRepository.save(recordTable);
                    }
                }
                break;
            case "cancel":
                // Only a successful cancel changes anything. A missing card or apply row is
                // skipped without error.
                if("success".equals(dto.getStatus())){
                    UcardCardTable cancelCard = cardRepository.findByCardNo(dto.getCardNo());
                    if(cancelCard!=null){
                        // Cancel sets cardStatus, not the status field used by create and deposit.
                        cancelCard.setCardStatus("cancel");
                        cancelCard.setSubType(dto.getSubType());
                        cancelCard.setType(dto.getType());
                        cancelCard.setRemark(dto.getRemark());
                        cancelCard.setTransactionTime(dto.getTransactionTime());
                        cancelCard.setModifyTime(new Date());
                        cardRepository.save(cancelCard);
                    }
                    CardApplyTable apply = cardApplyRepository.getByCardNo(dto.getCardNo());
                    if(apply!=null){
                        apply.setStatus("cancel");
                        apply.setType(dto.getType());
                        apply.setSubType(dto.getSubType());
                        apply.setRemark(dto.getRemark());
                        apply.setModifyTime(new Date());
                        cardApplyRepository.save(apply);
                    }

                }
                break;
            case "Freeze":
                UcardCardTable card = cardRepository.findByCardNo(dto.getCardNo());
                if(card==null){
                    throw new ServiceException("卡不存在");
                }
                // Freeze type "2" with status "success" means already frozen. Throwing rolls back
                // the transaction and fails the callback.
                if("2".equals(card.getFreezeType()) && "success".equals(card.getFreezeStatus())){
                    throw new ServiceException("卡已冻结");
                }
                if(!card.getFreezeStatus().equals(dto.getStatus())){
                    //冻结失败时保持未冻结状态
                    if("fail".equals(dto.getStatus())){
                        card.setFreezeType("1");
                        card.setFreezeStatus("success");
                    }else{
                        card.setFreezeType("2");
                        card.setFreezeStatus(dto.getStatus());
                    }
                    card.setType(dto.getType());
                    card.setRemark(dto.getRemark());
                    card.setTransactionTime(dto.getTransactionTime());
                    card.setModifyTime(new Date());
                    cardRepository.save(card);
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            case "UnFreeze":
                UcardCardTable cardTable1 = cardRepository.findByCardNo(dto.getCardNo());
                if(cardTable1==null){
                    throw new ServiceException("卡不存在");
                }
                // This rejects a card already in the unfrozen pair ("1", "success").
                if("1".equals(cardTable1.getFreezeType())&& "success".equals(cardTable1.getFreezeStatus())){
                    throw new ServiceException("卡已冻结");
                }
                if(!cardTable1.getFreezeStatus().equals(dto.getStatus())){
                    //解冻失败时保持冻结状态
                    if("fail".equals(dto.getStatus())){
                        cardTable1.setFreezeType("2");
                        cardTable1.setFreezeStatus("success");
                    }else{
                        cardTable1.setFreezeType("1");
                        cardTable1.setFreezeStatus(dto.getStatus());
                    }
                    cardTable1.setType(dto.getType());
                    cardTable1.setRemark(dto.getRemark());
                    cardTable1.setTransactionTime(dto.getTransactionTime());
                    cardTable1.setModifyTime(new Date());
                    cardRepository.save(cardTable1);
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            //提现
            case "withdraw":
                CardTransacOrderTable transacOrderTable = cardTransacOrderRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                if(transacOrderTable==null){
                    throw new ServiceException("交易不存在");
                }
                if(!transacOrderTable.getStatus().equals(dto.getStatus())){
                    // The callback fields overwrite same-named fields on the order, including its
                    // status.
                    BeanUtils.copyProperties(dto,transacOrderTable);
                    transacOrderTable.setModifyTime(new Date());
                    cardTransacOrderRepository.save(transacOrderTable);
                    CardOperateTable cardOperateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(cardOperateTable!=null){
                        cardOperateTable.setStatus(dto.getStatus());
                        cardOperateTable.setModifyTime(new Date());
                        cardOperateRepository.save(cardOperateTable);
                    }

                }
                break;
            // 修改密码
            case "update_pin":
                UcardCardTable ucardCardTable = cardRepository.findByCardNo(dto.getCardNo());
                if(ucardCardTable==null){
                    throw new ServiceException("卡不存在");
                }
                CardPasswordResetTable cardPasswordResetTable = passwordResetRepository.findFirstByMerchantOrderNo(dto.getMerchantOrderNo());
                if(cardPasswordResetTable == null){
                    throw new ServiceException("卡密码修改记录不存在");
                }
                // The reset record and operate row follow every status change. The card pin
                // changes only on success.
                if(!cardPasswordResetTable.getStatus().equals(dto.getStatus())){
                    cardPasswordResetTable.setStatus(dto.getStatus());
                    cardPasswordResetTable.setModifyTime(new Date());
                    passwordResetRepository.save(cardPasswordResetTable);

                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                    if(operateTable!=null){
                        operateTable.setStatus(dto.getStatus());
                        operateTable.setModifyTime(new Date());
                        cardOperateRepository.save(operateTable);
                    }
                    if("success".equals(dto.getStatus())){
                        // The new pin comes from the stored reset record, not from the callback.
                        ucardCardTable.setPin(cardPasswordResetTable.getPassword());
                        ucardCardTable.setType(dto.getType());
                        ucardCardTable.setModifyTime(new Date());
                        cardRepository.save(ucardCardTable);
                        CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(ucardCardTable.getUniqueId());
                        sendCardUpdatePasswordSuccessEmail(cardMerchantUserTable,ucardCardTable.getCardNumber());
                    }
                }
                break;
            //异常状态 冻结
            case "blocked":
                UcardCardTable cardTable3 = cardRepository.findByCardNo(dto.getCardNo());
                if(cardTable3==null){
                    throw new ServiceException("卡不存在");
                }
                // Only success sets the blocked flag. No callback type here clears it.
                if("success".equals(dto.getStatus())){
                    cardTable3.setBlocked(true);
                    cardTable3.setType(dto.getType());
                    cardTable3.setModifyTime(new Date());
                    cardRepository.save(cardTable3);
                }
                break;
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardAuthTransactionNotify(WasabiAuthTransactionDto dto) throws ServiceException {
        // Upsert keyed on card number and trade number, so a repeated authorization updates its
        // row instead of adding one.
        CardTransacOrderTable table = cardTransacOrderRepository.findByCardNoAndTradeNo(dto.getCardNo(),dto.getTradeNo());
        if (table==null){
            table = new CardTransacOrderTable();
            table.setAddTime(new Date());
        }else{
            table.setModifyTime(new Date());
        }
        // Copying runs after the timestamps are set, so a same-named callback property would
        // overwrite them.
        BeanUtils.copyProperties(dto,table);
        cardTransacOrderRepository.save(table);
    }

    @Override
    public void cardFeePatchNotify(WasabiFeePatchNotifyDto dto) throws ServiceException {
        CardAuthorizationFeeTable table = new CardAuthorizationFeeTable();
        BeanUtils.copyProperties(dto,table);
        table.setDeductionStatus("1");
    }

    //3DS 回调：激活码解密后保存到卡信息
    @Override
    public void card3dsNotify(WasabiThird3dsTransactionDto dto) throws ServiceException {
        // The config is loaded before the card lookup because it holds the private key needed to
        // decrypt the activation code.
        WasabiConfig config = getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(dto.getCardNo());
        if(cardTable==null){
            throw new ServiceException("卡不存在");
        }
        // Only activation_code changes anything. An empty value is skipped, and the other 3DS
        // types are accepted without effect.
        switch (dto.getType()){
            case "activation_code":
                if(StringUtils.isNotEmpty(dto.getValues())){
                    // The value arrives RSA-encrypted for our key. The decrypted text is stored on
                    // the card as its active code.
                    String result = RsaUtils.decryptPrivateKey(dto.getValues(), config.getPrivateKey());
                    dto.setValues(result);
                    cardTable.setActiveCode(dto.getValues());
                    cardTable.setModifyTime(new Date());
                    cardRepository.save(cardTable);
                }
                break;
            case "third_3ds_otp":
                break;
            case "auth_url":
                break;
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardHolderNotify(WasabiHolderQueryDto dto) throws ServiceException {
        try {
            // 获取申请表是否存在MerchantOrderNo
            CardApplyTable applyTable = cardApplyRepository.findFirstByHolderMerchantOrderNoOrderByAddTimeDesc(dto.getMerchantOrderNo());
            // This is caught below and rethrown with the general message, so callers never see
            // "持卡人不存在" itself.
            if (null == applyTable) throw new ServiceException("持卡人不存在");
            // 持卡人状态是否变化
            if (!applyTable.getHolderStatus().equals(dto.getStatus())) {
                // 更新持卡人信息
                applyTable.setHolderId(dto.getHolderId());
                applyTable.setHolderStatus(dto.getStatus());
                applyTable.setHolderDescription(dto.getDescription());
                cardApplyRepository.save(applyTable);
                // 发送mq
                mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", JSON.toJSONString(applyTable), 3 * 60 * 1000);
            }
        } catch (Exception e) {
            log.error("持卡人通知回调失败", e);
            throw new ServiceException("持卡人通知回调失败");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void physicalCardNotify(WasabiPhysicalCardNotifyDto dto) throws ServiceException {
        try {
            UcardCardTable table = cardRepository.findByCardNo(dto.getCardNo());
            // A missing card, or one already "success", throws. The catch turns this into the
            // general activation failure.
            if (table == null) throw new ServiceException("卡片不存在");
            if ("success".equals(table.getStatus())) throw new ServiceException("卡片已激活");
            // A callback with the card's current status is a no-op.
            if (table.getStatus().equals(dto.getStatus())) return;
            //未激活成功时同步卡激活表数据
            if(!"success".equals(dto.getStatus())){
                CardActivateTable cardActivateTable = cardActivateRepository.findByMerchantOrderNo(dto.getMerchantOrderNo());
                cardActivateTable.setStatus(dto.getStatus());
                cardActivateTable.setRemark(dto.getRemark());
                cardActivateTable.setDescription(dto.getDescription());
                cardActivateTable.setModifyTime(new Date());
                cardActivateRepository.save(cardActivateTable);
                return ;
            }
            // 激活成功，发送mq刷新卡信息
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table), 1 * 60 * 1000);
            return ;
        } catch (Exception e) {
            log.error("卡片激活结果通知回调失败", e);
            throw new ServiceException("卡片激活结果通知回调失败");
        }
    }
}
