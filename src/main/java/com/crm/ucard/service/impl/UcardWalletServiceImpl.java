/*
 * Moves merchant funds between a customer wallet, Wasabi card balances and merchant callbacks.
 * Both entry methods first check an MD5 signature that getSign builds over the request fields plus
 * signKey. They then change a balance, save a wallet record or card withdraw row with a
 * CardOperateTable audit row, and queue a UcardPayCallbackEntity on UCARD_DEPOSIT_CALLBACK. The
 * callback listener consumes that queue, re-signs the result with the same key and posts it as
 * JSON to the merchant's callBackUrl, re-queuing it after a delay when the reply is not code 200.
 * getWasabiConfig supplies the card-provider settings stored under the WASABI_CARD config code.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiBalanceInfoDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiDepositDto;
import com.crm.rely.backend.core.entity.ucard.CardDepositEntity;
import com.crm.rely.backend.core.entity.ucard.UcardPayCallbackEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiBalanceInfoEntity;
import com.crm.rely.backend.core.enums.CardStatusTypeEnum;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MD5Util;
import com.crm.rely.backend.util.MapUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardWithdrawRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.UcardCardService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.UcardWalletService;
import com.crm.ucard.service.WasabiDocumentApiService;
import com.crm.ucard.util.ObjectIdUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UcardWalletServiceImpl implements UcardWalletService {

    private static final Logger log = LoggerFactory.getLogger(UcardWalletServiceImpl.class);

    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;

    @Autowired
    private MqSendService mqSendService;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardMerchantUserRepository merchantUsereRepository;
    @Autowired
    private UcardCardRepository cardRepository;

    @Autowired
    private SysUcardConfigService sysUcardConfigService;
    @Autowired
    private UcardCardService ucardCardService;
    @Autowired
    private CardWithdrawRepository withdrawRepository;

    @Autowired
    private WasabiDocumentApiService wasabiDocumentApiService;
    @Autowired
    private UcardEmailService ucardEmailService;
    /** the key shared with the merchants, signed with the fields and never sent */
    @Value("${ucard.wallet.sign-key}")
    private String signKey;

    /**
     * Takes money out: type "1" draws from a Wasabi card through the provider's withdraw call, and
     * type "2" debits the local wallet by amount plus fee. Any other type returns success having
     * saved nothing. Business failures still return success, because the merchant learns the
     * outcome only from the queued callback, which carries status 3 and a reason code. Only
     * signature problems and a missing or foreign card come back as errors.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto ucardWalletDeposit(CardDepositEntity entity) throws Exception {
        // 验签
        if (Strings.isNullOrEmpty(entity.getSign())) {
            return BaseResultDto.error("signature is empty");
        }
        // The supplied sign must equal the recomputed one exactly, so a change to any signed
        // field, including fee or cardNumber, rejects the request before anything is read or
        // written.
        String sign = getSign(entity);
        if (!entity.getSign().equals(sign)) {
            return BaseResultDto.error("signature error");
        }
        // The merchant user supplies the uniqueId stamped on the audit row and used for the card
        // ownership check in type "1".
        CardMerchantUserTable userTable = merchantUsereRepository.findByCId(entity.getCId());

        // This audit row has operate type 10 and is saved once per outcome in the type "1" and "2"
        // branches, with status fail, success or the provider's status; the card-not-found return
        // saves none.
        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setOperateUser(entity.getCId());
        cardOperateTable.setOperateType(10);
        cardOperateTable.setAddTime(new Date());
        cardOperateTable.setUniqueId(userTable.getUniqueId());

        UcardPayCallbackEntity callbackEntity = new UcardPayCallbackEntity();
        callbackEntity.setOrderNo(entity.getOrderNo());
        // The internal order number is generated once here so the card withdraw row and the
        // callback share it.
        callbackEntity.setInternalOrderNo(GetRandom.getOrderNo("UCARD"));
        // The amount is sent negated to mark an outflow; with amount "50" the callback carries -50
        // until callback() turns it back to 50.
        callbackEntity.setAmount(new BigDecimal(entity.getAmount()).negate());
        callbackEntity.setCallBackUrl(entity.getCallBackUrl());

        if (StringUtils.isNotEmpty(entity.getType()) && "1".equals(entity.getType())) {//从卡片(wasabi)余额中提取
            UcardCardTable cardTable = cardRepository.getByCardNumber(entity.getCardNumber());
            // The card's uniqueId must match the merchant user's, so a known card number from
            // another account is treated the same as an unknown one.
            if (cardTable == null || !Objects.equals(cardTable.getUniqueId(), userTable.getUniqueId())) {
                return BaseResultDto.error("card not found");
            }
            WasabiBalanceInfoEntity infoEntity = new WasabiBalanceInfoEntity();
            infoEntity.setCardNo(cardTable.getCardNo());
            WasabiBalanceInfoDto infoDto;
            // A failed balance lookup is turned into code 103 rather than thrown, so the
            // transaction commits the fail audit row instead of rolling back.
            try {
                infoDto = (WasabiBalanceInfoDto) ucardCardService.getBalanceInfo(infoEntity).getData();
            } catch (Exception e) {
                cardOperateTable.setStatus("fail");
                cardOperateRepository.save(cardOperateTable);
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("103");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
                log.error("ucard deposit error:{}", e.getMessage());
                return BaseResultDto.success();
            }
            // Only the amount is compared on this path, with no fee added. For example, a card
            // balance of 80 against amount "100" compares as -1 and queues code 104.
            if (infoDto.getAmount().compareTo(new BigDecimal(entity.getAmount())) < 0) {
                cardOperateTable.setStatus("fail");
                cardOperateRepository.save(cardOperateTable);
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("104");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
                return BaseResultDto.success();
            }
            WasabiConfig config = getWasabiConfig();
            WasabiBalanceEntity balanceEntity = new WasabiBalanceEntity();
            balanceEntity.setCardNo(cardTable.getCardNo());
            // The provider order number is a snowflake id tagged with the merchant tag from
            // config, separate from the internal order number.
            balanceEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(config.getMerchantTag()));
            balanceEntity.setAmount(new BigDecimal(entity.getAmount()));
            balanceEntity.setCId(entity.getCId());
            ResultData<WasabiDepositDto> resultData = wasabiDocumentApiService.withdraw(balanceEntity, config);
            if (!resultData.isSuccess()) {
                cardOperateTable.setStatus("fail");
                cardOperateRepository.save(cardOperateTable);
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("103");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
                log.error("ucard deposit error:{}", resultData.getMsg());
                return BaseResultDto.success();
            }
            CardWithdrawTable withdrawTable = new CardWithdrawTable();
            WasabiDepositDto dto = resultData.getData();
            // The provider reply's fields are copied first, and the setters below then override
            // the fields this service owns, such as the negative amount taken from the callback
            // and type "2".
            BeanUtils.copyProperties(dto, withdrawTable);
            withdrawTable.setCardNumber(cardTable.getCardNumber());
            withdrawTable.setFee(BigDecimal.ZERO);
            withdrawTable.setUniqueId(cardTable.getUniqueId());
            withdrawTable.setType("2");
            withdrawTable.setInternalOrderNo(callbackEntity.getInternalOrderNo());
            withdrawTable.setCallbackUrl(callbackEntity.getCallBackUrl());
            withdrawTable.setAmount(callbackEntity.getAmount());
            withdrawTable.setDepositOrderNo(callbackEntity.getOrderNo());
            withdrawTable.setAddTime(new Date());

            // The withdraw row and the audit status are stored whatever status the provider
            // returned.
            withdrawRepository.save(withdrawTable);
            cardOperateTable.setStatus(dto.getStatus());
            cardOperateRepository.save(cardOperateTable);

            // Only a final SUCCESS or FAIL queues a callback here; for any other provider status
            // this method sends the merchant nothing.
            if (CardStatusTypeEnum.SUCCESS.getCode().equals(dto.getStatus())) {//入账时回调通知
                callbackEntity.setStatus(2);
                callbackEntity.setApproveDesc("");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
            } else if (CardStatusTypeEnum.FAIL.getCode().equals(dto.getStatus())) {
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("103");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
            }

        } else if ("2".equals(entity.getType())) {
            // Only the first wallet found for the cId is used.
            UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(entity.getCId());
            if (walletTable == null) {
                cardOperateTable.setStatus("fail");
                cardOperateRepository.save(cardOperateTable);
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("102");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
                return BaseResultDto.success();
            }
            // The wallet must cover amount plus fee. With balance 100, amount "90" and fee 15 the
            // total is 105, the compare gives -1, and code 104 is queued without touching the
            // balance.
            if (walletTable.getBalance().compareTo(new BigDecimal(entity.getAmount()).add(entity.getFee())) < 0) {
                cardOperateTable.setStatus("fail");
                cardOperateRepository.save(cardOperateTable);
                callbackEntity.setStatus(3);
                callbackEntity.setApproveDesc("104");
                mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
                return BaseResultDto.success();
            }

            // The debit is amount plus fee, so balance 120, amount "90" and fee 15 leave 15.
            walletTable.setBalance(walletTable.getBalance().subtract(new BigDecimal(entity.getAmount()).add(entity.getFee())));
            ucardWalletRepository.save(walletTable);

            UcardWalletRecordTable recordTable = new UcardWalletRecordTable();
            recordTable.setWalletId(walletTable.getId());
            recordTable.setCId(walletTable.getCId());
            recordTable.setUniqueId(walletTable.getUniqueId());
            recordTable.setSerial(GetRandom.getOrderNo("UCARD"));
            recordTable.setOrderNo(entity.getOrderNo());
            // The record stores the amount as negative and the fee separately, with type 1 for
            // this outflow.
            recordTable.setAmount(new BigDecimal(entity.getAmount()).negate());
            recordTable.setFee(entity.getFee());
            recordTable.setType(1);
            recordTable.setStatus(2);
            recordTable.setCallBackUrl(entity.getCallBackUrl());
            recordTable.setAddTime(new Date());
            ucardWalletRecordRepository.save(recordTable);

            cardOperateTable.setStatus("success");
            cardOperateRepository.save(cardOperateTable);

            // The email is sent before the callback is queued; an exception from it rolls back the
            // debit and the saved rows because of rollbackFor.
            ucardEmailService.sendWalletWithdrawalSuccessEmail(recordTable.getAmount() , recordTable.getFee() ,recordTable.getAddTime() , recordTable.getUniqueId());

            callbackEntity.setStatus(2);
            callbackEntity.setApproveDesc("");
            mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
        }
        return BaseResultDto.success();
    }

    /**
     * Credits the wallet with the signed amount and reports success through the callback; the
     * balance only rises in this method. The fee is written to the wallet record but is not taken
     * from the balance.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto ucardWalletWithdraw(CardDepositEntity entity) throws Exception {
        // 验签
        if (Strings.isNullOrEmpty(entity.getSign())) {
            return BaseResultDto.error("signature is empty");
        }
        String sign = getSign(entity);
        if (!entity.getSign().equals(sign)) {
            return BaseResultDto.error("signature error");
        }
        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(entity.getCId());
        UcardPayCallbackEntity callbackEntity = new UcardPayCallbackEntity();
        callbackEntity.setCallBackUrl(entity.getCallBackUrl());
        callbackEntity.setInternalOrderNo(GetRandom.getOrderNo("UCARD"));
        callbackEntity.setOrderNo(entity.getOrderNo());
        callbackEntity.setAmount(new BigDecimal(entity.getAmount()));
        // The callback defaults to success (status 2) and is switched to status 3 with code 102
        // only when no wallet exists.
        callbackEntity.setStatus(2);
        callbackEntity.setApproveDesc("");
        if (walletTable == null) {
            callbackEntity.setStatus(3);
            callbackEntity.setApproveDesc("102");
            mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
            // A missing wallet still returns success, with WALLET_IS_EMPTY as the payload, and the
            // failure reaches the merchant through the callback.
            return BaseResultDto.success("success", "WALLET_IS_EMPTY");
        }
        // Only the amount is credited; balance 15 with amount "50" becomes 65 whatever the fee.
        walletTable.setBalance(walletTable.getBalance().add(new BigDecimal(entity.getAmount())));
        ucardWalletRepository.save(walletTable);

        UcardWalletRecordTable recordTable = new UcardWalletRecordTable();
        recordTable.setWalletId(walletTable.getId());
        recordTable.setCId(walletTable.getCId());
        recordTable.setUniqueId(walletTable.getUniqueId());
        recordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        recordTable.setOrderNo(entity.getOrderNo());
        recordTable.setAmount(new BigDecimal(entity.getAmount()));
        recordTable.setFee(entity.getFee());
        // Type 2 marks an inflow, against type 1 for the debit in ucardWalletDeposit.
        recordTable.setType(2);
        recordTable.setStatus(2);
        recordTable.setCallBackUrl(entity.getCallBackUrl());
        recordTable.setAddTime(new Date());
        ucardWalletRecordRepository.save(recordTable);

        //存款邮件提示
        CardMerchantUserTable userTable = merchantUsereRepository.findByCId(walletTable.getCId());

        // This audit row has operate type 11 and is saved as success because the credit has
        // already been applied.
        CardOperateTable cardOperateTable = new CardOperateTable();
        cardOperateTable.setOperateUser(walletTable.getCId());
        cardOperateTable.setOperateType(11);
        cardOperateTable.setStatus("success");
        cardOperateTable.setAddTime(new Date());
        cardOperateTable.setUniqueId(userTable.getUniqueId());

        cardOperateRepository.save(cardOperateTable);

        ucardEmailService.sendWalletRechargeSuccessEmail(recordTable, userTable);

        // The callback is queued last, so an exception in any earlier step leaves no success
        // notice queued.
        mqSendService.send("UCARD_DEPOSIT_CALLBACK", callbackEntity);
        return BaseResultDto.success();
    }

    /**
     * Consumes queued callbacks, signs them and delivers them to the merchant URL. A payload that
     * fastjson parses to null is logged and dropped.
     */
    @JmsListener(destination = "UCARD_DEPOSIT_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void callback(String content) throws Exception {
        log.info(String.format("UCARD_CARD_DEPOSIT_CALLBACK,content:%s", content));
        UcardPayCallbackEntity entity = JSON.parseObject(content, UcardPayCallbackEntity.class);
        if (null == entity) {
            log.error("UCARD_CARD_DEPOSIT_CALLBACK,callbackEntity is null");
            return;
        }
        // Amounts go out as magnitudes: -50 from a debit becomes 50, while positive and zero
        // amounts pass unchanged.
        if (entity.getAmount().compareTo(new BigDecimal(0)) < 0) {//金额是负数时
            entity.setAmount(entity.getAmount().negate());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("orderNo", entity.getOrderNo());
        map.put("internalOrderNo", entity.getInternalOrderNo());
        map.put("amount", entity.getAmount());
        map.put("status", entity.getStatus());
        map.put("callBackUrl", entity.getCallBackUrl());
        map.put("approveDesc", entity.getApproveDesc());
        // The merchant verifies this with the same scheme as getSign: the joined field string,
        // then "&key=" and the shared key, hashed with MD5. The sign entry is added only after
        // hashing, so it is not part of its own input.
        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map)) + "&key=" + signKey;
        String resign = MD5Util.getMD5(signString);
        map.put("sign", resign);
        Connection.Response response = HttpUtil.post(entity.getCallBackUrl(), JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", entity.getCallBackUrl(), JSON.toJSON(map), response.body()));
        BaseResultDto requestEntity = JSON.parseObject(response.body(), BaseResultDto.class);
        // An unparsable reply or any code other than 200 re-queues the same entity, now holding
        // the positive amount, with a delay of 600000 passed to the sender.
        if (requestEntity == null || requestEntity.getCode() != 200) {
            // 异步通知失败，延迟后重新投递
            mqSendService.send("UCARD_DEPOSIT_CALLBACK", entity, 600000L);
        }
    }

    /**
     * Recomputes the request signature from eight fields. A null fee becomes the text "null"
     * through String.valueOf, so the merchant has to sign that same text.
     */
    private String getSign(CardDepositEntity entity) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("cId", String.valueOf(entity.getCId()));
        map.put("orderNo", entity.getOrderNo());
        map.put("amount", entity.getAmount());
        map.put("fee", String.valueOf(entity.getFee()));
        map.put("callBackUrl", entity.getCallBackUrl());
        map.put("withdrawInfoType", String.valueOf(entity.getWithdrawInfoType()));
        map.put("type", entity.getType());
        map.put("cardNumber", entity.getCardNumber());
        String sign = MD5Util.getMD5(MapUtil.getStringSortByKey(map) + "&key=" + signKey);
        log.info(String.format("结果加密处理--请求orderNo:%s,sign string:%s", entity.getOrderNo(), sign));
        return sign;
    }

    /**
     * Stand-alone entry point that signs a three-field sample map, posts it to a fixed URL and
     * logs the reply; none of the service methods call it.
     */
    public static void main(String[] args) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("orderNo", "12445");

        map.put("amount", "100");

        map.put("callBackUrl", "callBackUrl");

        String signString = MapUtil.getStringSortByKey(MapUtil.convertToStringMap(map));
        String resign = MD5Util.getMD5(signString);
        map.put("sign", resign);
        Connection.Response response = HttpUtil.post("http://192.168.0.25:8004/ucard/withdraw/callback", JSON.toJSONString(map));
        log.info(String.format("url:%s,json:%s,body:%s", "http://192.168.0.25:8700/ucard/wallet/deposit", JSON.toJSON(map), response.body()));
    }

    /**
     * Reads the WASABI_CARD config entry and parses its JSON value. A missing entry throws
     * system_error, which inside ucardWalletDeposit rolls the transaction back.
     */
    public WasabiConfig getWasabiConfig() throws Exception {
        SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("WASABI_CARD");
        if (sysUcardConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        WasabiConfig wasabiConfig = JSON.parseObject(sysUcardConfigTable.getValue(), WasabiConfig.class);
        return wasabiConfig;
    }
}
