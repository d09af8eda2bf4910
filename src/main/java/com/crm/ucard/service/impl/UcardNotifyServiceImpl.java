/*
 * Processes asynchronous status notifications about cards, payouts and card holders, and applies
 * each one to the local order, card, wallet and operation tables. Most handlers first load the
 * local row that the notification points to, ignore it when that row is already "success" or
 * "fail", and write changes only when the incoming status differs from the stored one, so repeated
 * deliveries become no-ops. Each public method except the fee-patch delegate runs in one
 * transaction that rolls back on any exception, so a failed email call or lookup undoes that
 * call's earlier saves. Follow-up work is handed off through delayed MQ messages, emails, and
 * calls to the number, card, global and fee services.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.dto.wasabi.WasabiAuthTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiFeePatchNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiMethodDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiPhysicalCardNotifyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiFieldInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiRfiInfosDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiThird3dsTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionTransferDto;
import com.crm.rely.backend.core.entity.ucard.UcardPayCallbackEntity;
import com.crm.rely.backend.core.enums.CardHolderStatusEnum;
import com.crm.rely.backend.core.enums.CardRechargeTypeEnum;
import com.crm.rely.backend.core.enums.CardStatusTypeEnum;
import com.crm.rely.backend.core.enums.CardWalletRecordTypeEnum;
import com.crm.rely.backend.core.enums.GlobalComplianceStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionStatusEnum;
import com.crm.rely.backend.core.enums.GlobalOrderDeductionTypeEnum;
import com.crm.rely.backend.core.enums.GlobalOrderStatusEnum;
import com.crm.rely.backend.core.pojo.table.ucard.Card3dsTransactionTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataAvailableTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderDataTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalReceiverInfoTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardPasswordResetTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.BeanUtilPlus;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.Card3dsTransactionRepository;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataAvailableRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderDataRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardPasswordResetRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CardWithdrawRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardGlobalReceiverInfoRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.service.GlobalService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.UcardNotifyService;
import com.crm.ucard.service.UcardNumberService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.crm.ucard.util.RsaUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: ucard通知回调
 **/
@Service
public class UcardNotifyServiceImpl implements UcardNotifyService {
    /**
     * Used to record skipped terminal-state notifications and wrapped failures. Each log entry
     * carries the notification serialized as JSON.
     */
    private static final Logger log = LoggerFactory.getLogger(UcardNotifyServiceImpl.class);
    @Autowired
    private CardApplyRepository cardApplyRepository;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardActivateRepository cardActivateRepository;
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;
    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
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
    @Autowired
    private CardGlobalOrderDataAvailableRepository globalOrderDataAvailableRepository;
    @Autowired
    private CardGlobalOrderDataRepository globalOrderDataRepository;
    @Autowired
    private CardGlobalOrderRepository globalOrderRepository;
    @Autowired
    private UcardGlobalReceiverInfoRepository globalReceiverInfoRepository;
    @Autowired
    private CardWithdrawRepository withdrawRepository;
    @Autowired
    private Card3dsTransactionRepository card3dsTransactionRepository;
    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;
    @Autowired
    private UcardEmailService ucardEmailService;
    @Autowired
    private GlobalService globalService;
    @Autowired
    private UcardNumberService ucardNumberService;
    /**
     * Typed as UcardCardService. It is called only from the create branch, which passes it the
     * apply row of a failed card opening.
     */
    @Autowired
    private UcardCardService wasabiCardCardService;
    /**
     * Typed as WasabiCardService. It is used only by cardFeePatchNotify, which hands its whole
     * payload to it.
     */
    @Autowired
    private WasabiCardService wasabiCardService;
    /*
     *@param transactionDto
     *@return void
     *@desc 开卡、充值、销卡、冻结、解冻、扣款、更新密码、锁卡通知
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardTransactionNotify(WasabiTransactionDto transactionDto) throws Exception {
        // One timestamp is shared by every row that a single notification writes, so their add and
        // modify times match exactly.
        Date now = new Date();
        // Matches the type string exactly, including the capitalised "Freeze" and "UnFreeze". A
        // type with no matching case falls out of the switch and changes nothing.
        switch (transactionDto.getType()) {
            case "create":
                // The apply row is keyed by the merchant order number. If it is missing, the
                // exception rolls back the transaction before anything is written.
                CardApplyTable applyTable = cardApplyRepository.getByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                if(null == applyTable){throw new ServiceException("卡片不存在");}
                // Once the apply row is "success" or "fail", later deliveries are only logged, so
                // a repeated create notification cannot open a second card.
                if(applyTable.getStatus().equals("success") || applyTable.getStatus().equals("fail")){
                    log.info("ucard通知，类型-create 订单状态已为终态-notifyParam : {}", JSON.toJSONString(transactionDto));
                    break;
                }
                // A notification whose status equals the stored one changes nothing. For example,
                // a second "processing" after the first "processing" is skipped.
                if(!applyTable.getStatus().equals(transactionDto.getStatus())){
                    // Copies matching properties from the notification into the apply row,
                    // including the new status. The property names in ISSUER_AMOUNTS are passed as
                    // ignore names, so those fields keep their stored values.
                    BeanUtils.copyProperties(transactionDto, applyTable, WasabiTransactionDto.ISSUER_AMOUNTS);
                    cardApplyRepository.save(applyTable);

                    // If a card row with this card number already exists, the apply row has still
                    // been saved above. The card creation, message, email and the fail handling
                    // below are all skipped.
                    UcardCardTable cardTable = cardRepository.findByCardNo(transactionDto.getCardNo());
                    if(cardTable != null){
                        break;
                    }
                    if ("success".equals(transactionDto.getStatus())) {
                        // Updates the stored status of the card number through the number service,
                        // using code 3 here. The fail path below uses code 1.
                        ucardNumberService.saveCardNumberStatus(applyTable.getCardNumber(), 3);
                        //开卡成功
                        cardTable = new UcardCardTable();
                        // The card row starts as a copy of the apply row. The copied id is cleared
                        // on the next line so that saving inserts a new card row instead of
                        // targeting the apply row's id.
                        BeanUtils.copyProperties(applyTable, cardTable);
                        cardTable.setId(null);
                        // New cards start as UN_ACTIVATE. A later successful deposit of type
                        // RECHARGE or WALLET_RECHARGE sets the status to "success".
                        cardTable.setStatus(CardStatusTypeEnum.UN_ACTIVATE.getCode());
                        cardTable.setType(transactionDto.getType());
                        cardTable.setSubType(transactionDto.getSubType());
                        cardTable.setTransactionTime(transactionDto.getTransactionTime());
                        // Freeze type "1" with freeze status "success" is the pair that the
                        // UnFreeze branch treats as already unfrozen.
                        cardTable.setFreezeStatus("success");
                        cardTable.setFreezeType("1");
                        cardTable.setAddTime(now);
                        cardTable.setLogisticsStatus("1");
                        cardRepository.save(cardTable);
                        //延迟24小时拉取卡物流信息
                        mqSendService.send("CARD_LOGISTICS_STATUS_UPDATE", JSONObject.toJSONString(cardTable),1000L * 60 * 60 * 24);
                        //开卡成功邮件
                        ucardEmailService.sendOpenCardSuccessEmail(cardTable);
                    }
                    //开卡失败处理
                    if("fail".equals(applyTable.getStatus())){
                        // This checks the apply row's status, which the copy above has just taken
                        // from the notification. Trade type 2 is set before the row is passed to
                        // the failure handler.
                        ucardNumberService.saveCardNumberStatus(applyTable.getCardNumber(), 1);
                        applyTable.setTradeType(2);
                        wasabiCardCardService.failure(applyTable);
                    }
                }
                break;
            case "deposit":
                // Deposit notifications are matched to recharge orders by the merchant order
                // number, and an unknown order aborts the call.
                CardRechargeOrderTable table = rechargeOrderRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                if (table == null) {
                    log.error("充值订单不存在-notifyParam : {}", JSON.toJSONString(transactionDto));
                    throw new ServiceException("充值订单不存在");
                }
                if("success".equals(table.getStatus()) || "fail".equals(table.getStatus())){
                    log.info("ucard通知，类型-deposit，订单状态已为终态-notifyParam : {}", JSON.toJSONString(transactionDto));
                    break;
                }
                // The card is looked up before the status check and may be null. Both branches
                // that use it check for null first.
                UcardCardTable cardTable = cardRepository.findByCardNo(transactionDto.getCardNo());
                if(!table.getStatus().equals(transactionDto.getStatus())){
                    // After the bulk copy, the transaction time is overwritten with the timestamp
                    // as formatted by DateUtil. Both currencies are fixed to "USD" whatever the
                    // notification carries.
                    BeanUtils.copyProperties(transactionDto, table, WasabiTransactionDto.ISSUER_AMOUNTS);
                    table.setTransactionTime(DateUtil.formatTimestamp(transactionDto.getTransactionTime()));
                    table.setModifyTime(now);
                    table.setCurrency("USD");
                    table.setReceivedCurrency("USD");
                    rechargeOrderRepository.save(table);

                    // The merchant user is needed by the wallet branch, for the email and for its
                    // cId when it looks up the wallet.
                    CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());
                    // The recharge type selects the follow-up. For a type matching none of the
                    // three branches, only the recharge order row is updated.
                    if(CardRechargeTypeEnum.RECHARGE.getCode().equals(table.getRechargeType())){
                        // Activation runs only on a successful deposit for an existing card that
                        // is not yet "success", so the activation email goes out at most once per
                        // card.
                        if ("success".equals(transactionDto.getStatus()) && cardTable!=null && !"success".equals(cardTable.getStatus())) {
                            cardTable.setStatus("success");
                            cardTable.setType(transactionDto.getType());
                            cardRepository.save(cardTable);

                            //激活卡成功邮件
                            ucardEmailService.sendActivateCardSuccessEmail(cardTable);
                        }
                    }else if(CardRechargeTypeEnum.GLOBAL_REFUND.getCode().equals(table.getRechargeType())){
                        // For a refund recharge, the payout order is found by its refund merchant
                        // order number. Statuses other than success and fail leave its deduction
                        // status alone but still save it.
                        CardGlobalOrderTable orderTable=globalOrderRepository.findByRefundMerchantOrderNo(transactionDto.getMerchantOrderNo());
                        if(orderTable!=null) {
                            if ("success".equals(transactionDto.getStatus())) {
                                orderTable.setDeductionAccountStatus(GlobalOrderDeductionStatusEnum.REFUND_SUCCESS.getStatus());
                            }else if ("fail".equals(transactionDto.getStatus())){
                                orderTable.setDeductionAccountStatus(GlobalOrderDeductionStatusEnum.REFUND_FAIL.getStatus());
                            }
                            globalOrderRepository.save(orderTable);
                        }
                    }else if(CardRechargeTypeEnum.WALLET_RECHARGE.getCode().equals(table.getRechargeType())){
                        // This is the wallet record that was created when the recharge was
                        // ordered. Its status becomes 2 on success or 3 on failure, and it is
                        // saved with a new modify time at the end of this branch for every status.
                        UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(transactionDto.getMerchantOrderNo());

                        if ("success".equals(transactionDto.getStatus())) {
                            //激活卡
                            if( cardTable!=null&& !"success".equals(cardTable.getStatus())){
                                cardTable.setStatus("success");
                                cardTable.setType(transactionDto.getType());
                                cardRepository.save(cardTable);
                            }
                            recordTable.setStatus(2);
                            ucardEmailService.sendCardRechargeSuccessEmail(userTable,table);
                        }else if("fail".equals(transactionDto.getStatus())){
                            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(userTable.getCId());

                            //失败退款，直接退回钱包
                            recordTable.setStatus(3);

                            // A null balance counts as zero. For example, a balance of 50 with
                            // amount 100 and fee 2 becomes 50 + 100 + 2 = 152, so the fee is
                            // returned along with the amount.
                            BigDecimal balance = null == walletTable.getBalance() ? new BigDecimal(0) : walletTable.getBalance();
                            walletTable.setBalance(balance.add(table.getAmount()).add(table.getFee()));
                            ucardWalletRepository.save(walletTable);

                            // The refund is recorded as its own wallet record with type REFUND,
                            // status 2 and a new serial from GetRandom with prefix "UCARD". The
                            // original record stays and is marked 3.
                            UcardWalletRecordTable walletRecordTable = new UcardWalletRecordTable();
                            walletRecordTable.setWalletId(walletTable.getId());
                            walletRecordTable.setCId(walletTable.getCId());
                            walletRecordTable.setUniqueId(walletTable.getUniqueId());
                            walletRecordTable.setAmount(table.getAmount());
                            walletRecordTable.setFee(table.getFee());
                            walletRecordTable.setSerial(GetRandom.getOrderNo("UCARD"));
                            walletRecordTable.setStatus(2);
                            walletRecordTable.setType(CardWalletRecordTypeEnum.REFUND.getCode());
                            walletRecordTable.setAddTime(now);
                            ucardWalletRecordRepository.save(walletRecordTable);
                        }
                        recordTable.setModifyTime(now);
                        ucardWalletRecordRepository.save(recordTable);
                    }
                }
                break;
            case "cancel":
                // Cancellation progress is held in the card's own cancelStatus. The card status
                // field is left as it is.
                UcardCardTable cancelCard = cardRepository.findByCardNo(transactionDto.getCardNo());
                if (cancelCard == null) {
                    throw new ServiceException("卡不存在");
                }
                // A cancellation already at "success" or "fail" is final, and repeat notifications
                // are only logged.
                if("success".equals(cancelCard.getCancelStatus()) || "fail".equals(cancelCard.getCancelStatus())){
                    log.info("ucard通知，类型-cancel，订单状态已为终态-notifyParam : {}", JSON.toJSONString(transactionDto));
                    break;
                }
                if (!cancelCard.getCancelStatus().equals(transactionDto.getStatus())) {
                    cancelCard.setCancelStatus(transactionDto.getStatus());
                    cancelCard.setSubType(transactionDto.getSubType());
                    cancelCard.setType(transactionDto.getType());
                    cancelCard.setRemark(transactionDto.getRemark());
                    cancelCard.setTransactionTime(transactionDto.getTransactionTime());
                    cancelCard.setModifyTime(now);
                    cardRepository.save(cancelCard);

                    // The apply row for the same card number is moved to CANCEL together with the
                    // card. This happens for any new cancel status, not only "success".
                    CardApplyTable apply = cardApplyRepository.getByCardNo(transactionDto.getCardNo());
                    apply.setStatus(CardStatusTypeEnum.CANCEL.getCode());
                    apply.setType(transactionDto.getType());
                    apply.setSubType(transactionDto.getSubType());
                    apply.setRemark(transactionDto.getRemark());
                    apply.setModifyTime(now);
                    cardApplyRepository.save(apply);
                }
                break;
            case "Freeze":
                UcardCardTable card = cardRepository.findByCardNo(transactionDto.getCardNo());
                if(card == null){
                    throw new ServiceException("冻结通知，卡不存在");
                }
                // A card already frozen successfully ("2"/"success") makes the notification throw.
                // The whole transaction rolls back instead of silently ignoring the notification.
                if("2".equals(card.getFreezeType()) && "success".equals(card.getFreezeStatus())){
                    throw new ServiceException("冻结通知，卡已冻结");
                }
                // Example: a card at "1"/"success" receives "processing" and becomes
                // "2"/"processing". A later "success" gives "2"/"success", while a "fail" restores
                // "1"/"success", the unfrozen pair.
                if(!card.getFreezeStatus().equals(transactionDto.getStatus())){
                    if ("fail".equals(transactionDto.getStatus())) {
                        card.setFreezeType("1");
                        card.setFreezeStatus("success");
                    }else{
                        card.setFreezeType("2");
                        card.setFreezeStatus(transactionDto.getStatus());
                    }
                    card.setType(transactionDto.getType());
                    card.setRemark(transactionDto.getRemark());
                    card.setTransactionTime(transactionDto.getTransactionTime());
                    card.setModifyTime(now);
                    cardRepository.save(card);

                    //修改操作状态
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                    if(operateTable != null){
                        operateTable.setStatus(transactionDto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            case "UnFreeze":
                UcardCardTable cardTable1 = cardRepository.findByCardNo(transactionDto.getCardNo());
                if(cardTable1 == null){
                    throw new ServiceException("解冻通知，卡不存在");
                }
                // The mirror of the Freeze guard: a card already at "1"/"success" is unfrozen, so
                // an unfreeze notification throws.
                if("1".equals(cardTable1.getFreezeType()) && "success".equals(cardTable1.getFreezeStatus())){
                    throw new ServiceException("解冻通知，卡已解冻");
                }
                if(!cardTable1.getFreezeStatus().equals(transactionDto.getStatus())){
                    // A failed unfreeze restores "2"/"success", the frozen pair. Any other status
                    // moves the card to type "1" with that status.
                    if ("fail".equals(transactionDto.getStatus())) {
                        cardTable1.setFreezeType("2");
                        cardTable1.setFreezeStatus("success");
                    }else{
                        cardTable1.setFreezeType("1");
                        cardTable1.setFreezeStatus(transactionDto.getStatus());
                    }
                    cardTable1.setType(transactionDto.getType());
                    cardTable1.setRemark(transactionDto.getRemark());
                    cardTable1.setTransactionTime(transactionDto.getTransactionTime());
                    cardTable1.setModifyTime(now);
                    cardRepository.save(cardTable1);
                    //修改操作状态
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                    if(operateTable != null){
                        operateTable.setStatus(transactionDto.getStatus());
                        cardOperateRepository.save(operateTable);
                    }
                }
                break;
            case "withdraw":
                // A withdraw notification settles a deduction whose type decides the follow-up:
                // "1" updates a payout order and "2" answers a deposit callback.
                CardWithdrawTable withdrawTable = withdrawRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                if(withdrawTable == null){
                    throw new ServiceException("扣款通知，交易不存在");
                }
                if("success".equals(withdrawTable.getStatus()) || "fail".equals(withdrawTable.getStatus())){
                    log.info("ucard通知，类型-withdraw，订单状态已为终态-notifyParam : {}", JSON.toJSONString(transactionDto));
                    break;
                }
                if(!withdrawTable.getStatus().equals(transactionDto.getStatus())){
                    // Amount and type are saved before the bulk copy and written back afterwards.
                    // The type must survive the copy because the branches below depend on it.
                    BigDecimal amount = withdrawTable.getAmount();
                    String type = withdrawTable.getType();
                    BeanUtils.copyProperties(transactionDto, withdrawTable, WasabiTransactionDto.ISSUER_AMOUNTS);
                    withdrawTable.setModifyTime(now);
                    withdrawTable.setAmount(amount);
                    withdrawTable.setType(type);
                    withdrawRepository.save(withdrawTable);

                    // Unlike the freeze branches, this operation row also gets a modify time.
                    CardOperateTable cardOperateTable = cardOperateRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                    if(cardOperateTable != null){
                        cardOperateTable.setStatus(transactionDto.getStatus());
                        cardOperateTable.setModifyTime(now);
                        cardOperateRepository.save(cardOperateTable);
                    }
                    //转账成功/失败，更新订单状态
                    if("1".equals(withdrawTable.getType())){
                        //提现扣款，更新代发订单状态
                        CardGlobalOrderTable globalOrderTable = globalOrderRepository.findByDeductionMerchantOrderNo(transactionDto.getMerchantOrderNo());
                        if(globalOrderTable != null){
                            // GlobalOrderDeductionTypeEnum.matchCode maps the notification status
                            // to the payout order's deduction status code. The code "2" then
                            // triggers the receiver and email steps.
                            globalOrderTable.setDeductionAccountStatus(GlobalOrderDeductionTypeEnum.matchCode(transactionDto.getStatus()));
                            globalOrderTable.setModifyTime(now);
                            globalOrderRepository.save(globalOrderTable);
                            if("2".equals(globalOrderTable.getDeductionAccountStatus())){
                                CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(globalOrderTable.getUniqueId());
                                //收款人信息入库
                                CardGlobalReceiverInfoTable receiverInfoTable = globalReceiverInfoRepository.findByUniqueIdAndPayoutCurrencyAndTransferTypeAndPayoutMethodAndReceiverBankAccountNumber(
                                        globalOrderTable.getUniqueId(),
                                        globalOrderTable.getPayoutCurrency(),
                                        globalOrderTable.getTransferType(),
                                        globalOrderTable.getPayoutMethod(),
                                        globalOrderTable.getReceiverBankAccountNumber()
                                );
                                if(receiverInfoTable == null){
                                    receiverInfoTable = new CardGlobalReceiverInfoTable();
                                    // Copying from the payout order can carry the order's id into
                                    // the receiver row. The id is therefore reset to null for a
                                    // new row, so save inserts, or restored to the row's own id
                                    // for an existing one.
                                    BeanUtilPlus.copyPropertiesIgnoreNull(globalOrderTable, receiverInfoTable);
                                    receiverInfoTable.setId(null);
                                    receiverInfoTable.setAddTime(now);
                                }else{
                                    Long id = receiverInfoTable.getId();
                                    BeanUtilPlus.copyPropertiesIgnoreNull(globalOrderTable, receiverInfoTable);
                                    receiverInfoTable.setId(id);
                                    receiverInfoTable.setModifyTime(now);
                                }
                                globalReceiverInfoRepository.save(receiverInfoTable);

                                //代发订单审核邮件
                                ucardEmailService.sendGlobalOrderReviewEmail(userTable, globalOrderTable);
                            }
                        }
                    }else if("2".equals(withdrawTable.getType())){
                        //充值扣款，更新充值回调通知

                        UcardPayCallbackEntity callbackEntity = new UcardPayCallbackEntity();
                        // The callback message is built from the withdraw row. The amount is the
                        // stored one restored after the copy, not a value from the notification.
                        callbackEntity.setOrderNo(withdrawTable.getDepositOrderNo());
                        callbackEntity.setInternalOrderNo(withdrawTable.getInternalOrderNo());
                        callbackEntity.setAmount(withdrawTable.getAmount());
                        callbackEntity.setCallBackUrl(withdrawTable.getCallbackUrl());
                        //成功
                        if("success".equals(transactionDto.getStatus())){
                            callbackEntity.setStatus(2);
                            callbackEntity.setApproveDesc("");
                            // Success and failure each send one message with no delay, status 2 or
                            // 3, and approve description "" or "103". Any other status sends
                            // nothing.
                            mqSendService.send("UCARD_DEPOSIT_CALLBACK",callbackEntity);
                        }else if("fail".equals(transactionDto.getStatus())){
                            //失败
                            callbackEntity.setStatus(3);
                            callbackEntity.setApproveDesc("103");
                            mqSendService.send("UCARD_DEPOSIT_CALLBACK",callbackEntity);
                        }
                    }
                }
                break;
            case "update_pin":
                UcardCardTable ucardCardTable = cardRepository.findByCardNo(transactionDto.getCardNo());
                if(ucardCardTable == null){
                    throw new ServiceException("更新密码通知，卡不存在");
                }
                // The password reset record is matched by the merchant order number. A missing
                // card or a missing record aborts the notification.
                CardPasswordResetTable cardPasswordResetTable = passwordResetRepository.findFirstByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                if(cardPasswordResetTable == null){
                    throw new ServiceException("更新密码通知，卡密码修改记录不存在");
                }
                if("success".equals(cardPasswordResetTable.getStatus()) || "fail".equals(cardPasswordResetTable.getStatus())){
                    log.info("ucard通知，类型-update_pin，订单状态已为终态-notifyParam : {}", JSON.toJSONString(transactionDto));
                    break;
                }
                if(!cardPasswordResetTable.getStatus().equals(transactionDto.getStatus())){
                    cardPasswordResetTable.setStatus(transactionDto.getStatus());
                    cardPasswordResetTable.setModifyTime(now);
                    passwordResetRepository.save(cardPasswordResetTable);

                    //修改操作状态
                    CardOperateTable operateTable = cardOperateRepository.findByMerchantOrderNo(transactionDto.getMerchantOrderNo());
                    if(operateTable != null){
                        operateTable.setStatus(transactionDto.getStatus());
                        operateTable.setModifyTime(now);
                        cardOperateRepository.save(operateTable);
                    }

                    //修改成功，更新卡信息
                    if("success".equals(transactionDto.getStatus())){
                        // The card's pin is taken from the reset record's stored password, not
                        // from the notification. It is changed only on "success".
                        ucardCardTable.setPin(cardPasswordResetTable.getPassword());
                        ucardCardTable.setType(transactionDto.getType());
                        ucardCardTable.setModifyTime(now);
                        cardRepository.save(ucardCardTable);
                        // The merchant user is loaded only to address the password-change email.
                        CardMerchantUserTable cardMerchantUserTable = merchantUserRepository.getByUniqueId(ucardCardTable.getUniqueId());
                        //更新密码成功邮件
                        ucardEmailService.sendCardUpdatePasswordSuccessEmail(cardMerchantUserTable, ucardCardTable.getCardNumber());
                    }
                }
                break;
            case "blocked":
                UcardCardTable cardTable2 = cardRepository.findByCardNo(transactionDto.getCardNo());
                if(cardTable2 == null){
                    throw new ServiceException("锁卡通知，卡不存在");
                }
                //失败则不做处理
                if("success".equals(transactionDto.getStatus())){
                    cardTable2.setBlocked(true);
                    cardTable2.setType(transactionDto.getType());
                    cardTable2.setModifyTime(now);
                    cardRepository.save(cardTable2);
                }
                break;
        }
    }
/*
*@param authTransactionDto
*@return void
*@desc 授权交易通知
*/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardAuthTransactionNotify(WasabiAuthTransactionDto authTransactionDto) throws ServiceException {
        // Authorization notifications are upserted on card number plus trade number. A repeat
        // delivery updates the same row and sets a modify time, while a first delivery sets an add
        // time.
        CardTransacOrderTable table = cardTransacOrderRepository.findByCardNoAndTradeNo(authTransactionDto.getCardNo(), authTransactionDto.getTradeNo());
        if(table == null){
            table = new CardTransacOrderTable();
            table.setAddTime(new Date());
        }else{
            table.setModifyTime(new Date());
        }
        // Matching properties from the notification are copied over the row on every delivery,
        // replacing the values stored by earlier ones.
        BeanUtils.copyProperties(authTransactionDto, table);
        cardTransacOrderRepository.save(table);
    }

    @Override
    public void cardFeePatchNotify(WasabiFeePatchNotifyDto feePatchNotifyDto) throws ServiceException {
        wasabiCardService.cardFeePatchNotify(feePatchNotifyDto);
    }

    /**
     *@param WasabiThird3dsTransactionDto
     *@return
     *@desc 卡片三ds确认通知
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void card3dsNotify(WasabiThird3dsTransactionDto WasabiThird3dsTransactionDto) throws Exception {
        // The config is loaded on each call and supplies the private key used for decryption
        // below.
        WasabiConfig config = wasabiDocumentApiService.getWasabiConfig();
        UcardCardTable cardTable = cardRepository.findByCardNo(WasabiThird3dsTransactionDto.getCardNo());

        if (cardTable == null) {
            throw new ServiceException("卡3ds通知，卡不存在");
        }
        // The user is loaded before decryption, since both 3DS email types need it.
        CardMerchantUserTable userTable = merchantUserRepository.findByUniqueId(cardTable.getUniqueId());

        //RSA私钥解密
        String values = RsaUtils.decryptPrivateKey(WasabiThird3dsTransactionDto.getValues(), config.getPrivateKey());
        if(StringUtils.isEmpty(values)){
            log.error("卡3ds通知-解密参数为空,{}", JSON.toJSONString(WasabiThird3dsTransactionDto));
            throw new ServiceException("卡3ds通知-解密参数为空");
        }
        // Matching properties are copied from the notification first. The decrypted value, the
        // card's unique id and card number, and both timestamps formatted through DateUtil are
        // then set on top.
        Card3dsTransactionTable table = new Card3dsTransactionTable();
        BeanUtils.copyProperties(WasabiThird3dsTransactionDto, table);
        table.setValue(values);
        table.setUniqueId(cardTable.getUniqueId());
        table.setCardNumber(cardTable.getCardNumber());
        table.setAddTime(new Date());

        table.setTransactionTime(DateUtil.formatTimestamp(WasabiThird3dsTransactionDto.getTransactionTime()));
        table.setExpirationTime(DateUtil.formatTimestamp(WasabiThird3dsTransactionDto.getExpirationTime()));

        // The record is saved before the email. An exception from the email call rolls this save
        // back under rollbackFor = Exception.class.
        card3dsTransactionRepository.save(table);

        // The type chooses the email. "activation_code" and any unknown type are stored only, with
        // no email.
        switch (WasabiThird3dsTransactionDto.getType()){
            case "third_3ds_otp":
                //卡3ds otp
                ucardEmailService.sendUser3dsEmail(userTable, cardTable.getCardNumber(), values, WasabiThird3dsTransactionDto);
                break;
            case "auth_url":
                //认证
                ucardEmailService.sendUserAuthUrlEmail(userTable, cardTable.getCardNumber(), values, WasabiThird3dsTransactionDto);
                break;
            case "activation_code":
                //激活码
                break;
            default:
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cardHolderNotify(WasabiHolderQueryDto wasabiHolderQueryDto) throws ServiceException {
        try {
            // Several apply rows can share a holder order number, and the one with the newest add
            // time is updated.
            CardApplyTable applyTable = cardApplyRepository.findFirstByHolderMerchantOrderNoOrderByAddTimeDesc(wasabiHolderQueryDto.getMerchantOrderNo());
            if (null == applyTable) {
                throw new ServiceException("持卡人不存在");
            }
            //进行二次判断
            if(CardHolderStatusEnum.PASS_AUDIT.getStatus().equals(applyTable.getHolderStatus()) ||
                    CardHolderStatusEnum.REJECT.getStatus().equals(applyTable.getHolderStatus())
            ){
                log.info("ucard通知，类型-持卡人通知，订单状态已为终态-notifyParam : {}", JSON.toJSONString(wasabiHolderQueryDto));
                return;
            }

            // Holder id, status and description are replaced only when the status changes. A
            // repeated status sends no second progress message.
            if (!applyTable.getHolderStatus().equals(wasabiHolderQueryDto.getStatus())) {
                applyTable.setHolderId(wasabiHolderQueryDto.getHolderId());
                applyTable.setHolderStatus(wasabiHolderQueryDto.getStatus());
                applyTable.setHolderDescription(wasabiHolderQueryDto.getDescription());
                cardApplyRepository.save(applyTable);

                //发送mq，持卡人信息进度拉取,3分钟后
                mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", JSON.toJSONString(applyTable), 1000L * 60 * 3);
            }
        }catch (Exception e){
            log.error("持卡人通知回调失败", e);
            throw new ServiceException("持卡人通知回调失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void physicalCardNotify(WasabiPhysicalCardNotifyDto wasabiPhysicalCardNotifyDto) throws ServiceException {
        try {
            // Only successful activation results are processed. Any other status returns without
            // writing anything.
            if(!"success".equals(wasabiPhysicalCardNotifyDto.getStatus())){
                return;
            }
            UcardCardTable table = cardRepository.findByCardNo(wasabiPhysicalCardNotifyDto.getCardNo());
            if (table == null) {
                throw new ServiceException("卡片不存在");
            }
            // A card already "success" raises an error. The catch below turns it into the generic
            // activation failure.
            if ("success".equals(table.getStatus())) {
                throw new ServiceException("卡片已激活");
            }
            // The activation row is matched by merchant order number. If it is already "success",
            // the call returns before saving or sending a message.
            CardActivateTable cardActivateTable = cardActivateRepository.findByMerchantOrderNo(wasabiPhysicalCardNotifyDto.getMerchantOrderNo());
            if(cardActivateTable.getStatus().equals("success")){
                return;
            }
            cardActivateTable.setStatus(wasabiPhysicalCardNotifyDto.getStatus());
            cardActivateTable.setRemark(wasabiPhysicalCardNotifyDto.getRemark());
            cardActivateTable.setDescription(wasabiPhysicalCardNotifyDto.getDescription());
            cardActivateTable.setModifyTime(new Date());
            // Only the activation row is written. The card row itself is not changed here and is
            // sent as it stands in the refresh message.
            cardActivateRepository.save(cardActivateTable);

            //激活成功时发送mq，卡信息拉取，1分钟后
            mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSONObject.toJSONString(table),1000L * 60);
        }catch (Exception e){
            log.error("卡片激活结果通知回调失败", e);
            throw new ServiceException("卡片激活结果通知回调失败");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void expressRemittanceTransactionNotify(WasabiTransactionTransferDto wasabiTransactionTransferDto) throws ServiceException {
        //快速汇款交易通知
        try {
            // The payout order is found by the order number in the notification. The merchant user
            // is loaded next for the emails at the end.
            CardGlobalOrderTable table = globalOrderRepository.findByOrderNo(wasabiTransactionTransferDto.getOrderNo());
            if (table == null) {
                throw new ServiceException("订单不存在: {}", wasabiTransactionTransferDto.getOrderNo());
            }
            CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(table.getUniqueId());
            //判断状态
            if(table.getStatus().equals("success") || table.getStatus().equals("fail")){
                return;
            }

            /*
               填写资料 rfiInfos 如果为空，说明无需要填写补充资料
               rfiInfos 不为空，说明需要填写补充资料，进入其他if处理
               处理中状态下，rfi状态为pending_check或rejected时需要补充资料
             */
            AtomicBoolean needSupplement = new AtomicBoolean(false);
            if(CollectionUtils.isNotEmpty(wasabiTransactionTransferDto.getRfiInfos())){
                for(WasabiRfiInfosDto rfiInfosDto : wasabiTransactionTransferDto.getRfiInfos()){
                    // Both conditions must hold. For example, a "processing" payout with one
                    // "rejected" entry sets the flag, while a "rejected" entry on a payout of any
                    // other status does not.
                    if((wasabiTransactionTransferDto.getStatus().equals(GlobalOrderStatusEnum.PROCESSING.getStatus()) ||
                            wasabiTransactionTransferDto.getStatus().equals(GlobalOrderStatusEnum.PARTNER_PROCESSING.getStatus()))
                            &&
                            ("pending_check".equals(rfiInfosDto.getStatus()) || "rejected".equals(rfiInfosDto.getStatus()))){
                        needSupplement.set(true);
                    }
                    // Each RFI entry is upserted by order number and RFI id. The entry's fields
                    // are copied first and its field info second, so the field info wins for
                    // property names they share.
                    CardGlobalOrderDataTable orderDataTable = globalOrderDataRepository.findByOrderNoAndRfiId(rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                    if(orderDataTable == null){
                        orderDataTable = new CardGlobalOrderDataTable();
                    }
                    BeanUtils.copyProperties(rfiInfosDto, orderDataTable);

                    //补充资料
                    WasabiRfiFieldInfoDto rfiFieldInfo = rfiInfosDto.getRfiFieldInfo();
                    if(rfiFieldInfo != null){
                        BeanUtils.copyProperties(rfiFieldInfo, orderDataTable);
                        // The add time is reset whenever field info is present, even for an
                        // existing row.
                        orderDataTable.setAddTime(new Date());

                        List<WasabiMethodDto> selectValues = rfiFieldInfo.getSelectValues();
                        if(CollectionUtils.isNotEmpty(selectValues)){
                            //存在选项值，则先删除之前数据
                            globalOrderDataAvailableRepository.deleteAllByOrderNoAndRfiId(rfiInfosDto.getOrderNo(), rfiInfosDto.getRfiId());
                            for(WasabiMethodDto selectValue : selectValues){
                                CardGlobalOrderDataAvailableTable availableTable = new CardGlobalOrderDataAvailableTable();
                                availableTable.setOrderNo(rfiInfosDto.getOrderNo());
                                availableTable.setRfiId(rfiInfosDto.getRfiId());
                                availableTable.setValueId(selectValue.getValueId());
                                availableTable.setValue(selectValue.getValue());
                                availableTable.setAddTime(new Date());
                                globalOrderDataAvailableRepository.save(availableTable);
                            }
                        }
                    }

                    globalOrderDataRepository.save(orderDataTable);
                }
            }else if(wasabiTransactionTransferDto.getStatus().equals("success")){
                //rfiInfos 为空，说明无需要填写补充资料
                //交易成功时，已有补充资料全部改为已通过
                List<CardGlobalOrderDataTable> dataTables = globalOrderDataRepository.findAllByOrderNo(wasabiTransactionTransferDto.getOrderNo());
                if(CollectionUtils.isNotEmpty(dataTables)){
                    for(CardGlobalOrderDataTable dataTable : dataTables){
                        dataTable.setStatus(GlobalComplianceStatusEnum.APPROVED.getStatus());
                        globalOrderDataRepository.save(dataTable);
                    }
                }
            }

            // Status, fee, compliance status and the supplement flag are written only when the
            // status changes. With an unchanged status, a new RFI request updates the data rows
            // but not the order's flag.
            if(!table.getStatus().equals(wasabiTransactionTransferDto.getStatus())){
                table.setStatus(wasabiTransactionTransferDto.getStatus());
                table.setFee(wasabiTransactionTransferDto.getFee());
                table.setComplianceStatus(wasabiTransactionTransferDto.getComplianceStatus());
                //更新是否需要补充资料
                table.setNeedSupplement(needSupplement.get());
                table.setModifyTime(new Date());
                globalOrderRepository.save(table);
            }
            /**
             * 更新订单状态后
             *
             * 邮件通知商户
             */
            //存在需要补充资料，则邮件通知商户
            if(needSupplement.get()){
                //补充资料邮件
                ucardEmailService.sendGlobalOrderSupplementaryDataEmail(userTable, table);
            }
            // A failed payout gets the failure email and then a balance refund through
            // globalService. The terminal guard above limits this to the first "fail" delivery.
            if(wasabiTransactionTransferDto.getStatus().equals("success")){
                //交易成功邮件
                ucardEmailService.sendGlobalOrderTransactionSuccessEmail(userTable, table);
            }else if(wasabiTransactionTransferDto.getStatus().equals("fail")){
                //交易失败邮件
                ucardEmailService.sendGlobalOrderTransactionFailEmail(userTable, table);
                //退回余额
                globalService.refundTransacOrder(table);
            }

        } catch (Exception e) {
            // Any failure, including the missing-order exception, is logged with its cause and
            // replaced by one generic message. This is the message the caller sees.
            log.error("速汇交易通知回调失败", e);
            throw new ServiceException("速汇交易通知回调失败");
        }
    }
}
