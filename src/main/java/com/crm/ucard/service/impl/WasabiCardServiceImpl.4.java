package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ucard.CardApplyDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiHolderQueryDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiOpenCardDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiTransactionDto;
import com.crm.rely.backend.core.dto.wasabi.WasabiUserDto;
import com.crm.rely.backend.core.entity.base.BaseEntity;
import com.crm.rely.backend.core.entity.finance.balance.FinanceBalanceAddEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardApplyProgressEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiHolderQueryEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceBalanceTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardOperateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTypeTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardNumberTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.dao.mapper.CardApplyMapper;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardMerchantUsereRepository;
import com.crm.ucard.dao.repository.CardOperateRepository;
import com.crm.ucard.dao.repository.CardTypeRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.UcardCardNumberRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.model.ResultData;
import com.crm.ucard.service.SysConfigService;
import com.crm.ucard.service.WasabiCardService;
import com.crm.ucard.util.ObjectIdUtil;
import com.google.common.base.Strings;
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

/**
 * Drives a Wasabi card application through approval, fee callbacks, holder creation, card opening,
 * refunds and progress polling.
 */
@Service
public class WasabiCardServiceImpl implements WasabiCardService {
    private static final Logger log = LoggerFactory.getLogger(WasabiCardServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CardApplyRepository cardApplyRepository;

    @Autowired
    private UcardCardRepository cardRepository;

    @Autowired
    private CardMerchantUsereRepository merchantUsereRepository;

    @Autowired
    private CardOperateRepository cardOperateRepository;

    @Autowired
    private CardTypeRepository cardTypeRepository;

    @Autowired
    private MqSendService mqSendService;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private CardApplyMapper cardApplyMapper;

    @Autowired
    private UcardCardNumberRepository cardNumberRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cardApplyApprove(CardApplyApproveEntity entity) throws Exception {

        CardApplyTable cardApplyTable =  cardApplyRepository.findFirstById(entity.getId());
        if(cardApplyTable == null) throw new ServiceException("卡申请记录不存在");

        cardApplyTable.setCardNumber(entity.getCardNumber());
        if(entity.getApproveStatus() == null) throw new ServiceException("请选择审批结果");
        // 2 approves and starts holder and card creation. 3 rejects, marks the apply as pending
        // refund and starts the refund.
        if(entity.getApproveStatus() == 2) {
            cardApplyTable.setApproveStatus(2);

            WasabiConfig wasabiConfig = getWasabiConfig();
            createHolderAndOpenCard(cardApplyTable, wasabiConfig);

        }else if(entity.getApproveStatus() == 3){
            cardApplyTable.setApproveStatus(3);
            cardApplyTable.setApproveDesc(entity.getApproveDesc());
            cardApplyTable.setTradeType(2);//待退款
            cardApplyTable.setStatus("fail");
            cardApplyTable.setHolderStatus("reject");
            failure(cardApplyTable);//发起退款

            CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(cardApplyTable.getUniqueId());
            // approveDesc is parsed as a Long here, so a rejection needs a numeric description.
            // Anything else throws, and the whole approval, refund state included, rolls back.
            sendOpenCardApprovalFailEmail(cardMerchantUserTable, Long.valueOf(entity.getApproveDesc()));
        }

        // The operator log is written on every call, whatever approveStatus was given.
        CardOperateTable operateTable = new CardOperateTable();
        operateTable.setOperateUser(entity.getCId());
        operateTable.setOperateType(6);//人工审核（新增）
        operateTable.setStatus("success");
        operateTable.setAddTime(new Date());
        operateTable.setUniqueId(cardApplyTable.getUniqueId());
        cardOperateRepository.save(operateTable);

        //如果拒绝要发邮件 要保存拒绝原因

        return BaseResultDto.success();
    }

    @Override
    public BaseResultDto cardApplyDetails(BaseEntity entity) throws ServiceException {
        if(entity.getId() != null && entity.getId()>0){
            CardApplyDto cardApplyDto =  cardApplyMapper.findById(entity);
            return BaseResultDto.success(cardApplyDto);
        }

        return BaseResultDto.success();
    }

    @JmsListener(destination = "WASABI_CARD_APPLY_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void deductionCallback(String content) throws Exception {
        log.info(String.format("WASABI_CARD_APPLY_CALLBACK,content:%s", content));

        FinanceBalanceTable entity = JSON.parseObject(content, FinanceBalanceTable.class);
        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("FINANCE_BALANCE_INFO,entity is null");
            return;
        }

        CardApplyTable table = cardApplyRepository.getBySerial(entity.getSerial());
        if (table == null) {
            log.error("CARD_APPLY_INFO,entity is null");
            return;
        }
        // tradeStatus 2 is final for the deduction. A redelivered or later message for the same
        // serial cannot turn a settled apply into a failure.
        if (table.getTradeStatus() == 2) return;

        // Only a changed status is written. 3 marks the apply failed and the holder rejected. 2
        // also sends the review email, so that email goes out once per serial.
        if (!table.getTradeStatus().equals(entity.getTradeStatus())) {
            if(entity.getTradeStatus() == 3){
                table.setStatus("fail");
                table.setHolderStatus("reject");
                table.setTradeStatus(3);
            }else if(entity.getTradeStatus() == 2){
                table.setTradeStatus(2);
                sendApplyCardReviewEmail(table);
            }
            cardApplyRepository.save(table);
        }
    }

    /**
     * Creates or updates the holder when the card type needs one, then opens the card once the
     * holder has passed audit. It ends either in a refund or in a progress message.
     */
    @Transactional(rollbackFor = Exception.class)
    public void createHolderAndOpenCard(CardApplyTable table, WasabiConfig wasabiConfig) throws Exception{
        WasabiUserDto wasabiUserDto = new WasabiUserDto();
         CardTypeTable cardTypeTable = cardTypeRepository.findByCardTypeId(table.getCardTypeId());
        if(cardTypeTable.getNeedCardHolder()){
            CardMerchantUserTable userable = merchantUsereRepository.getByUniqueId(table.getUniqueId());
            if(StringUtils.isEmpty(table.getHolderStatus())){
                WasabiUserEntity userEntity = new WasabiUserEntity();
                BeanUtils.copyProperties(userable, userEntity);
                userEntity.setCardTypeId(Long.valueOf(table.getCardTypeId()));
                userEntity.setMerchantOrderNo(table.getHolderMerchantOrderNo());

                // A holder id left on an earlier rejected apply of the same user is reused. If the
                // provider still returns it, the holder is updated instead of created.
                CardApplyTable cardApplyTable = cardApplyMapper.findByUniqueIdAndHolderIdNotNullAndHolderStatusIsReject(userable.getUniqueId());
                boolean isUpdate = false;
                if(cardApplyTable != null){
                    WasabiHolderQueryEntity holderQueryEntity = new WasabiHolderQueryEntity();
                    holderQueryEntity.setHolderId(cardApplyTable.getHolderId());
                    WasabiHolderQueryDto queryDto = getHolderInfo(holderQueryEntity, wasabiConfig).get(0);
                    if(queryDto != null){
                        isUpdate = true;
                        userEntity.setHolderId(cardApplyTable.getHolderId());
                    }
                }

                //持卡人类型不是B2B的需要上传证件
                if (StringUtils.isNotEmpty(cardTypeTable.getCardHolderModel()) && "B2B".equals(cardTypeTable.getCardHolderModel())) {
                    userEntity.setCardHolderModel("B2B");
                } else {
                    //保存用户信息和上传图像
                    String idFrontId = uploadFile(userable.getIdFrontUrl());
                    String idBackId = uploadFile(userable.getIdBackUrl());
                    String idHoldId = uploadFile(userable.getIdHoldUrl());

                    // The returned file ids are also stored on the merchant user row.
                    userable.setIdFrontId(idFrontId);
                    userable.setIdBackId(idBackId);
                    userable.setIdHoldId(idHoldId);
                    merchantUsereRepository.save(userable);

                    userEntity.setIdFrontId(idFrontId);
                    userEntity.setIdBackId(idBackId);
                    userEntity.setIdHoldId(idHoldId);
                    userEntity.setCardHolderModel("B2C");
                }

                ResultData<WasabiUserDto> dto;
                if(isUpdate)  {
                    // The update call goes out without a merchant order number. Only a create
                    // carries it.
                    userEntity.setMerchantOrderNo(null);
                    dto =  updateHolderV2(userEntity, wasabiConfig);
                }else {
                    dto =  createHolderV2(userEntity, wasabiConfig);
                }

                // A failed holder call fails the apply and starts the refund. The method returns
                // before the progress message is sent, and failure() saves the row for discount
                // types null, 1 and 2.
                if (!dto.isSuccess()) {
                    saveCardNumberStatus(table.getCardNumber(), 1);
                    table.setHolderStatus("reject");
                    table.setStatus("fail");
                    table.setTradeType(2);
                    table.setNote(dto.getMsg());
                    failure(table);
                    return;
                }
                wasabiUserDto = dto.getData();

                table.setStatusFlowLocation(wasabiUserDto.getStatusFlowLocation());
                table.setHolderStatus(wasabiUserDto.getStatus());
                table.setHolderId(wasabiUserDto.getHolderId());
                table.setHolderDescription(wasabiUserDto.getDescription());
                table.setRespMsg(wasabiUserDto.getRespMsg());
                // status stays null unless the holder was rejected. A null status is what lets the
                // card be opened below or on a later poll.
                table.setStatus("reject".equals(wasabiUserDto.getStatus())? "fail": null);
            }else {
                wasabiUserDto.setStatus(table.getHolderStatus());
            }

            // A holder still under review is left alone here. queryApplyProgress opens the card
            // once the holder reaches pass_audit.
            if(StringUtils.isEmpty(table.getStatus()) && "pass_audit".equals(wasabiUserDto.getStatus())){
                createHolderAfterOpenCard(wasabiConfig,table);
            }

        } else {
            if (StringUtils.isEmpty(table.getStatus())) {
                createHolderAfterOpenCard(wasabiConfig,table);
            }
        }


        // Saved before the failure branch, so holder and open-card results are kept even when the
        // refund path runs.
        cardApplyRepository.save(table);

        if("fail".equals(table.getStatus())){
            saveCardNumberStatus(table.getCardNumber(), 1);
            table.setTradeType(2);
            failure(table);//发起退款
            return;
        }

        // The row snapshot is consumed by callbackCardApplyProgress. That listener either records
        // a successful card or polls progress again by id.
        mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", JSON.toJSONString(table), 180000L);
    }

    @Transactional(rollbackFor = Exception.class)
    public void saveCardNumberStatus(String cardNumber, Integer status) throws ServiceException {
        UcardCardNumberTable numberTable = cardNumberRepository.findByCardNumber(cardNumber);
        if(numberTable == null) {
            numberTable = new UcardCardNumberTable();
            numberTable.setCardNumber(cardNumber);
        }
        numberTable.setStatus(status);
        cardNumberRepository.save(numberTable);
    }

    public void failure(CardApplyTable table) throws Exception {


        // With no discount type, no balance moves and the refund is marked done at once. Type 1
        // returns money through the finance queue. Type 2 gives the customer back one apply
        // reduction. Any other value changes nothing.
        if(table.getDiscountType() == null){
            table.setTradeStatus(2);
            cardApplyRepository.save(table);
        } else if (table.getDiscountType() == 1) {
            refund(table);
        } else if (table.getDiscountType() == 2) {
            CardMerchantUserTable cardMerchantUserTable = merchantUsereRepository.getByUniqueId(table.getUniqueId());

            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(cardMerchantUserTable.getCustomId());
            customInfoTable.setCardApplyReduction(customInfoTable.getCardApplyReduction() + 1);
            customInfoRepository.save(customInfoTable);

            table.setTradeStatus(2);//标记退款成功 流水已生成 直接标记成功
            cardApplyRepository.save(table);
        }

    }

    /**
     * Throws before touching the row when the apply amount config is missing.
     */
    public void refund(CardApplyTable table) throws Exception{

        SysConfigTable applyConfigTable = sysConfigService.getByCode("WASABI_CARD_APPLY_AMOUNT");
        if (applyConfigTable == null)
            throw ServiceException.exception("system_error");

        String refundSerial = GetRandom.getOrderNo("CARD");

        // tradeStatus 1 and refundSerial are saved before the message is sent, so refundCallback
        // can find the row by refundSerial. The amount is the configured apply amount, not a value
        // stored on the apply.
        table.setTradeStatus(1);//发起退款未操作
        table.setRefundSerial(refundSerial);
        cardApplyRepository.save(table);

        FinanceBalanceAddEntity financeBalanceAddEntity = new FinanceBalanceAddEntity();
        financeBalanceAddEntity.setAmount(new BigDecimal(applyConfigTable.getValue()));
        financeBalanceAddEntity.setSerial(refundSerial);
        financeBalanceAddEntity.setLogin(table.getLogin());
        financeBalanceAddEntity.setCallbackMq("WASABI_CARD_REFUND_CALLBACK");
        mqSendService.send("FINANCE_BALANCE_INFO",JSONObject.toJSONString(financeBalanceAddEntity));
    }

    //退款回调
    @JmsListener(destination = "WASABI_CARD_REFUND_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void refundCallback(String content) throws Exception {
        log.info(String.format("WASABI_CARD_APPLY_CALLBACK,content:%s", content));

        FinanceBalanceTable entity = JSON.parseObject(content, FinanceBalanceTable.class);
        if (entity == null || StringUtils.isEmpty(entity.getSerial()) || entity.getTradeStatus() == null) {
            log.error("FINANCE_BALANCE_INFO,entity is null");
            return;
        }

        CardApplyTable table = cardApplyRepository.getByRefundSerial(entity.getSerial());

        if (table == null) {
            log.error("CARD_APPLY_INFO,entity is null");
            return;
        }
        // Only applies in refund (tradeType 2) that have not yet finished are updated. The finance
        // record's status is copied as it is.
        if (table.getTradeType() != 2 || table.getTradeStatus() == 2) return;

        if (!table.getTradeStatus().equals(entity.getTradeStatus())) {
            table.setTradeStatus(entity.getTradeStatus());//状态只来流水
            cardApplyRepository.save(table);
        }
    }

    private void createHolderAfterOpenCard(WasabiConfig wasabiConfig, CardApplyTable table) throws Exception {
        WasabiOpenCardEntity openCardEntity = new WasabiOpenCardEntity();
        // Every call generates a new merchant order number, so each call is a separate open-card
        // request.
        openCardEntity.setMerchantOrderNo(ObjectIdUtil.genSnowFlakeIdStr(wasabiConfig.getMerchantTag()));
        openCardEntity.setHolderId(table.getHolderId());
        openCardEntity.setCardTypeId(Long.valueOf(table.getCardTypeId()));
        openCardEntity.setAmount(table.getAmount());
        openCardEntity.setCardNumber(table.getCardNumber());

        ResultData<List<WasabiOpenCardDto>> resultData = openCard(openCardEntity, wasabiConfig);
        if (resultData.isSuccess()) {
            WasabiOpenCardDto wasabiOpenCardDto = resultData.getData().get(0);
            // Fields of the first returned result overwrite matching fields on the apply, its
            // status included.
            BeanUtils.copyProperties(wasabiOpenCardDto, table);
        } else {
            table.setStatus("fail");
            table.setNote(resultData.getMsg());
        }
    }

    //卡申请回调
    @JmsListener(destination = "WASABICARD_CARD_APPLY_PROGRESS")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCardApplyProgress(String content) throws Exception {
        log.info(String.format("WASABICARD_CARD_APPLY_PROGRESS,content:%s", content));

        // On success, the card row is built from this snapshot. Otherwise only its id is used, and
        // the row is reloaded from the database.
        CardApplyTable table = JSON.parseObject(content, CardApplyTable.class);
        if (null ==  table) {
            log.error("WASABICARD_CARD_APPLY_PROGRESS,applyTable is null");
            return;
        }

         if (!Strings.isNullOrEmpty(table.getStatus()) && "success".equals(table.getStatus())) {

            saveCardNumberStatus(table.getCardNumber(), 3);

            // The cardNo lookup makes a repeated success message a no-op: one card row and one
            // success email per card number.
            UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
            if (cardTable == null) {
                cardTable = new UcardCardTable();
                BeanUtils.copyProperties(table, cardTable);
                // The apply's id was copied too. Clearing it makes the save insert a new card row.
                cardTable.setId(null);
                // A new card starts unactivated, with freezeStatus success and freezeType "1".
                cardTable.setStatus("unactivate");
                cardTable.setFreezeStatus("success");
                cardTable.setFreezeType("1");
                cardTable.setAddTime(new Date());
                cardRepository.save(cardTable);

                sendOpenCardSuccessEmail(cardTable);
            }
            return;
        }

        CardApplyProgressEntity applyProgressEntity = new CardApplyProgressEntity();
        applyProgressEntity.setId(table.getId());

        queryApplyProgress(applyProgressEntity);
    }

    //卡申请查询进度 tradeStatus=2才能查
    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto queryApplyProgress(CardApplyProgressEntity request) throws Exception {

        if(request.getId() != null && request.getId()>0){
            WasabiConfig wasabiConfig = getWasabiConfig();
            CardApplyTable table = cardApplyRepository.findFirstById(request.getId());
            if (table == null)
                throw new ServiceException("info_not_found");

            // Progress is only pursued once the application fee is settled (tradeStatus 2).
            // refund() sets tradeStatus to 1, so while a refund is pending, polling stops here and
            // returns the stored row.
            if(2 != table.getTradeStatus()) return BaseResultDto.success(table);// 直接返回

            if("success".equals(table.getStatus())) return BaseResultDto.success(table);

            CardTypeTable cardTypeTable = cardTypeRepository.findByCardTypeId(table.getCardTypeId());
            if(cardTypeTable.getNeedCardHolder()){
                if(StringUtils.isEmpty(table.getHolderStatus())){

                    createHolderAndOpenCard(table, wasabiConfig);

                }else {
                    if (!"pass_audit".equals(table.getHolderStatus())) {
                        //查状态
                        WasabiHolderQueryEntity queryEntity = new WasabiHolderQueryEntity();
                        queryEntity.setPageNum(1);
                        queryEntity.setPageSize(10);
                        queryEntity.setMerchantOrderNo(table.getHolderMerchantOrderNo());
                        // The holder is looked up by the order number used when it was created,
                        // not by holderId.
                        WasabiHolderQueryDto queryDto = getHolderInfo(queryEntity, wasabiConfig).get(0);
                        if(queryDto == null) return BaseResultDto.success();

                        // Only a changed holder status is saved. A reject marks the apply failed,
                        // sets the card number to status 1 and starts the refund.
                        if (!queryDto.getStatus().equals(table.getHolderStatus())) {
                            table.setHolderId(queryDto.getHolderId());
                            table.setHolderStatus(queryDto.getStatus());
                            table.setHolderDescription(queryDto.getDescription());

                            cardApplyRepository.save(table);
                            //更新数据库
                            if ("reject".equals(table.getHolderStatus())) {
                                saveCardNumberStatus(table.getCardNumber(), 1);
                                table.setStatus("fail");
                                table.setTradeType(2);
                                failure(table);

                                return BaseResultDto.success(table);
                            }
                        }
                    }

                    // This is also reached right after the block above moves a holder to
                    // pass_audit, so the card is opened in the same poll.
                    if("pass_audit".equals(table.getHolderStatus()) && StringUtils.isEmpty(table.getStatus())) {
                        createHolderAfterOpenCard(wasabiConfig, table);
                    }
                }
            }else {
                if (StringUtils.isEmpty(table.getStatus())) {
                   createHolderAfterOpenCard(wasabiConfig,table);
                }
            }


            cardApplyRepository.save(table);

            // While opening is pending, the status comes from the first "create" transaction for
            // the apply's merchant order number. An empty list leaves the row unchanged.
            if ("processing".equals(table.getStatus()) || "wait_process".equals(table.getStatus())){
                WasabiTransactionEntity entity = new WasabiTransactionEntity();
                entity.setType("create");
                entity.setMerchantOrderNo(table.getMerchantOrderNo());

                List<WasabiTransactionDto> transactionDtoList = getCardTransactionList(entity);
                if (CollectionUtils.isEmpty(transactionDtoList)){
                    return BaseResultDto.success(table);
                }
                WasabiTransactionDto transactionDto = transactionDtoList.get(0);
                //更新开卡状态
                if (!table.getStatus().equals(transactionDto.getStatus())) {
                    BeanUtils.copyProperties(transactionDto, table);
                    table.setModifyTime(new Date());
                    cardApplyRepository.save(table);
                }
            }

            // Covers a success found by this poll. The card row is still created only once per
            // cardNo.
            if ("success".equals(table.getStatus())) {

                saveCardNumberStatus(table.getCardNumber(), 3);

                UcardCardTable cardTable = cardRepository.getByCardNo(table.getCardNo());
                if (cardTable == null) {
                    cardTable = new UcardCardTable();
                    BeanUtils.copyProperties(table, cardTable);
                    cardTable.setId(null);
                    cardTable.setStatus("unactivate");
                    cardTable.setFreezeType("1");
                    cardTable.setFreezeStatus("success");
                    cardTable.setAddTime(new Date());
                    cardRepository.save(cardTable);

                    sendOpenCardSuccessEmail(cardTable);
                }
            }

            // fail here comes either from a failed open-card call or from the transaction status.
            if ("fail".equals(table.getStatus())) {
                saveCardNumberStatus(table.getCardNumber(), 1);
                table.setTradeType(2);
                failure(table);//发起退款
            }

            return BaseResultDto.success(table);
        }

        return BaseResultDto.success();
    }
}
