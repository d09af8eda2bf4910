/*
 * Keeps a dollar wallet in step with a crypto custodian. Deposit addresses are created through the
 * custodian once per user and chain, then reused until reset. Deposits and withdrawal outcomes
 * arrive as signed webhooks through notify, which records each transactionId so it is handled
 * once. A withdrawal takes its amount from the balance when the user applies and then waits for
 * back-office approval. It is next sent as a token transaction whose requestId ties the later
 * webhook back to it, and it is refunded on rejection, cancellation or failure. Each balance move
 * writes a wallet record whose orderNo links it to its withdrawal or deposit.
 */
package com.crm.ucard.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletDepositDto;
import com.crm.rely.backend.core.dto.ucard.UcardWalletWithdrawDto;
import com.crm.rely.backend.core.dto.ucard.vaultody.VaultodyDepositAddressDto;
import com.crm.rely.backend.core.entity.ucard.CardWalletDepositPageEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApplyEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawApproveEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawCancelEntity;
import com.crm.rely.backend.core.entity.ucard.CardWalletWithdrawPageEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyDepositAddressPageEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyGenerateDepositAddressEntity;
import com.crm.rely.backend.core.entity.ucard.vaultody.VaultodyResetDepositAddressEntity;
import com.crm.rely.backend.core.enums.CardApproveStatusEnum;
import com.crm.rely.backend.core.enums.CardWalletRecordTypeEnum;
import com.crm.rely.backend.core.pojo.table.ucard.CardBlockchainConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWalletAddressTable;
import com.crm.rely.backend.core.pojo.table.ucard.SysUcardConfigTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardVaultodyCallbackRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletDepositTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletWithdrawTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.ucard.config.VaultodyConfig;
import com.crm.ucard.dao.mapper.CardWalletAddressMapper;
import com.crm.ucard.dao.mapper.CardWalletDepositMapper;
import com.crm.ucard.dao.mapper.CardWalletWithdrawMapper;
import com.crm.ucard.dao.repository.CardBlockchainConfigRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardWalletAddressRepository;
import com.crm.ucard.dao.repository.CardWalletDepositRepository;
import com.crm.ucard.dao.repository.UcardVaultodyCallbackRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;
import com.crm.ucard.dao.repository.UcardWalletWithdrawRepository;
import com.crm.ucard.service.SysUcardConfigService;
import com.crm.ucard.service.UcardBlockchainService;
import com.crm.ucard.service.UcardEmailService;
import com.crm.ucard.service.VaultodyService;
import com.crm.ucard.util.VaultodyUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The crypto wallet: deposit addresses and deposits through the custodian (Vaultody), and
 * withdrawals that the back office reviews before the custodian sends them.
 */
@Service
public class VaultodyServiceImpl implements VaultodyService {

    private static final Logger log = LoggerFactory.getLogger(VaultodyServiceImpl.class);

    /** 提币状态: 待审核, 已审核(已提交托管方), 驳回, 取消, 完成, 失败 */
    private static final Integer WITHDRAW_WAITING = 1;
    /**
     * This is the only status on which withdrawal webhooks act. Approval sets it just before the
     * custodian request.
     */
    private static final Integer WITHDRAW_APPROVED = 2;
    private static final Integer WITHDRAW_REJECTED = 3;
    private static final Integer WITHDRAW_CANCELLED = 4;
    private static final Integer WITHDRAW_SUCCESS = 5;
    private static final Integer WITHDRAW_FAILED = 6;

    /** 钱包以美元计 */
    private static final String WALLET_CURRENCY = "USD";

    @Autowired
    private SysUcardConfigService sysUcardConfigService;
    @Autowired
    private UcardBlockchainService ucardBlockchainService;
    @Autowired
    private UcardEmailService ucardEmailService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
    @Autowired
    private CardBlockchainConfigRepository blockchainConfigRepository;
    @Autowired
    private CardWalletAddressRepository cardWalletAddressRepository;
    @Autowired
    private CardWalletDepositRepository cardWalletDepositRepository;
    @Autowired
    private UcardWalletWithdrawRepository ucardWalletWithdrawRepository;
    @Autowired
    private UcardWalletRecordRepository ucardWalletRecordRepository;
    @Autowired
    private UcardWalletRepository ucardWalletRepository;
    /**
     * Holds one row per handled webhook transactionId; notify checks it first to drop repeats.
     */
    @Autowired
    private UcardVaultodyCallbackRecordRepository callbackRecordRepository;
    @Autowired
    private CardWalletAddressMapper cardWalletAddressMapper;
    @Autowired
    private CardWalletDepositMapper cardWalletDepositMapper;
    @Autowired
    private CardWalletWithdrawMapper cardWalletWithdrawMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String generateDepositAddress(VaultodyGenerateDepositAddressEntity entity) throws Exception {
        // A user without a merchant row gets no address.
        if (merchantUserRepository.getByUniqueId(entity.getUniqueId()) == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Called only for its check: an unknown or disabled chain throws
        // blockchain_not_support_error, and the returned row is not needed.
        getEnabledBlockchain(entity.getBlockchain());
        // 已有未重置的地址时直接返回
        CardWalletAddressTable table = cardWalletAddressRepository.findFirstByUniqueIdAndBlockchainAndIsReset(entity.getUniqueId(), entity.getBlockchain(), false);
        if (table != null) {
            return table.getAddress();
        }
        // A new address is requested with the user's uniqueId as its label and stored as not
        // reset. The next call for the same user and chain then returns it without another
        // request.
        VaultodyConfig config = getVaultodyConfig();
        String path = String.format(config.getAddressPathTemplate(), config.getVaultId(), entity.getBlockchain(), config.getNetwork());
        Map<String, Object> params = new HashMap<>(2);
        params.put("label", entity.getUniqueId());
        JSONObject result = read(VaultodyUtil.post(params, path, config));

        table = new CardWalletAddressTable();
        table.setUniqueId(entity.getUniqueId());
        table.setBlockchain(entity.getBlockchain());
        table.setAddress(result.getString("address"));
        table.setIsReset(false);
        table.setAddTime(new Date());
        cardWalletAddressRepository.save(table);
        return table.getAddress();
    }

    /**
     * Both callers pass the blockchain first and the deposit address second.
     */
    @Override
    public void linkAddress(String blockchain, String address) throws Exception {
        VaultodyConfig config = getVaultodyConfig();
        String path = String.format(config.getLinkAddressPathTemplate(), config.getVaultId(), blockchain, config.getNetwork());
        Map<String, Object> params = new HashMap<>(2);
        params.put("address", address);
        // Only a missing answer or a non-200 status fails this call; the answer body is otherwise
        // ignored.
        read(VaultodyUtil.post(params, path, config));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto walletWithdrawApply(CardWalletWithdrawApplyEntity entity) throws Exception {
        CardMerchantUserTable userTable = merchantUserRepository.findByCId(entity.getCId());
        if (userTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The emailed code is checked before any other input, so a wrong code fails even a request
        // that would also fail on amount or chain.
        emailService.validateCode(userTable.getEmail(), entity.getEmailCode());
        CardBlockchainConfigTable blockchainTable = getEnabledBlockchain(entity.getBlockchain());
        // Missing, zero or negative amounts and a missing address are refused. The chain row
        // fetched above is kept for its currency.
        if (entity.getAmount() == null || entity.getAmount().signum() <= 0 || Strings.isNullOrEmpty(entity.getAddress())) {
            throw ServiceException.exception("parameter_error");
        }
        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(entity.getCId());
        // A user with no wallet row is refused in the same way as one whose balance is short. A
        // balance exactly equal to the amount passes.
        if (walletTable == null || walletTable.getBalance().compareTo(entity.getAmount()) < 0) {
            throw ServiceException.exception("wallet_balance_not_enough");
        }
        // The dollar amount is converted into the chain's currency here. The withdrawal keeps both
        // amounts, the converted one rounded down to cents.
        BigDecimal receivedAmount = ucardBlockchainService.getRateAmount(WALLET_CURRENCY, blockchainTable.getCurrency(), 1, entity.getAmount());

        // 申请时先扣减余额，驳回、取消或失败时退回
        walletTable.setBalance(walletTable.getBalance().subtract(entity.getAmount()));
        // Example: a balance of 100 and an amount of 30 leave 70, saved before the withdrawal row
        // exists. The method is one transaction, so a later exception, including one from the
        // email, rolls the deduction back.
        ucardWalletRepository.save(walletTable);

        UcardWalletWithdrawTable table = new UcardWalletWithdrawTable();
        table.setCId(entity.getCId());
        table.setUniqueId(userTable.getUniqueId());
        table.setOrderNo(GetRandom.getOrderNo("UCARD"));
        table.setBlockchain(entity.getBlockchain());
        table.setAddress(entity.getAddress());
        table.setAmount(entity.getAmount());
        // ROUND_DOWN cuts 29.876 to 29.87, so the amount sent is never above the converted amount.
        table.setReceivedAmount(receivedAmount.setScale(2, BigDecimal.ROUND_DOWN));
        table.setReceivedCurrency(blockchainTable.getCurrency());
        table.setStatus(WITHDRAW_WAITING);
        table.setAddTime(new Date());
        ucardWalletWithdrawRepository.save(table);

        // The wallet record carries the withdrawal's orderNo and status 1. Refund and the success
        // webhook later find it by that orderNo and change its status to 3 or 2.
        saveWalletRecord(walletTable, table.getOrderNo(), entity.getAmount().negate(), CardWalletRecordTypeEnum.WALLET_WITHDRAW, 1);
        ucardEmailService.sendWalletWithdrawalReviewEmail(table);
        return BaseResultDto.success(table.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto walletWithdrawApprove(CardWalletWithdrawApproveEntity entity) throws Exception {
        // A null cId skips the owner check: the back office may act on any waiting withdrawal, but
        // only a waiting one.
        UcardWalletWithdrawTable table = getWaitingWithdraw(entity.getId(), null);
        table.setApproveUser(entity.getApproveUser());
        table.setApproveTime(new Date());
        if (CardApproveStatusEnum.APPROVED.getCode().equals(entity.getStatus())) {
            table.setStatus(WITHDRAW_APPROVED);
            // The status is set first, so the row saved inside createTokenTransactionRequest
            // already shows approval. If the custodian call fails, the exception rolls everything
            // back and the withdrawal stays waiting.
            createTokenTransactionRequest(table);
        } else if (CardApproveStatusEnum.REJECTED.getCode().equals(entity.getStatus())) {
            table.setReason(entity.getReason());
            // Rejection returns the money and closes the row before the reason is emailed.
            refund(table, WITHDRAW_REJECTED);
            ucardEmailService.sendWalletWithdrawalReviewFailEmail(table, entity.getReason());
        } else {
            // Any other status code is refused; the rollback discards the approver fields set
            // above.
            throw ServiceException.exception("parameter_error");
        }
        return BaseResultDto.success();
    }

    @Override
    public void createTokenTransactionRequest(UcardWalletWithdrawTable table) throws Exception {
        // When called from walletWithdrawApprove, this runs in that transaction. It sends the
        // converted amount in the chain's currency, not the dollar amount, with the orderNo as the
        // note.
        VaultodyConfig config = getVaultodyConfig();
        String path = String.format(config.getCreateTokenTransactionPathTemplate(), config.getVaultId(), table.getBlockchain(), config.getNetwork());
        Map<String, Object> params = new HashMap<>(8);
        params.put("recipient", table.getAddress());
        params.put("amount", table.getReceivedAmount().toPlainString());
        params.put("token", table.getReceivedCurrency());
        params.put("note", table.getOrderNo());
        JSONObject result = read(VaultodyUtil.post(params, path, config));
        // The requestId is what withdrawal later uses to find this row when the custodian reports
        // the outcome.
        table.setRequestId(result.getString("requestId"));
        table.setModifyTime(new Date());
        ucardWalletWithdrawRepository.save(table);
    }

    @Override
    public ResultWithPagerDto<UcardWalletWithdrawDto> getWalletWithdrawPage(CardWalletWithdrawPageEntity entity) throws ServiceException {
        // The end date is replaced on the caller's entity through DateUtil.operationDay with 1.
        // Both the count and the page query then use the same changed bound.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        Integer count = cardWalletWithdrawMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // When the count is null or zero, only the pager is returned and pageList is not queried.
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        return ResultWithPagerDto.success(pageDto, cardWalletWithdrawMapper.pageList(entity));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto walletWithdrawCancel(CardWalletWithdrawCancelEntity entity) throws ServiceException {
        // Passing the caller's cId limits cancellation to the user's own waiting withdrawals.
        // Another user's id reads as info_not_found.
        refund(getWaitingWithdraw(entity.getId(), entity.getCId()), WITHDRAW_CANCELLED);
        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<VaultodyDepositAddressDto> getDepositAddressPage(VaultodyDepositAddressPageEntity entity) throws ServiceException {
        // This is the same count-then-page shape as the other page methods, but without a date
        // change.
        Integer count = cardWalletAddressMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        return ResultWithPagerDto.success(pageDto, cardWalletAddressMapper.pageList(entity));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto resetDepositAddress(VaultodyResetDepositAddressEntity entity) throws ServiceException {
        // 重置后用户下次生成时得到新地址，旧地址仍可入账
        CardWalletAddressTable table = cardWalletAddressRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // generateDepositAddress looks only for rows whose isReset is false, so after this flag it
        // asks the custodian for a fresh address.
        table.setIsReset(true);
        cardWalletAddressRepository.save(table);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void notify(String body, String signature) throws Exception {
        VaultodyConfig config = getVaultodyConfig();
        // The signature is computed over the raw body exactly as received, so the body must arrive
        // here before any parsing or reformatting.
        if (!signature.equals(VaultodyUtil.getSignature(body, config.getWebhooksPassphrase()))) {
            throw ServiceException.exception("vaultody_signature_error");
        }
        JSONObject data = JSON.parseObject(body);
        String transactionId = data.getString("transactionId");
        if (Strings.isNullOrEmpty(transactionId)) {
            throw ServiceException.exception("parameter_error");
        }
        // 同一交易只处理一次
        if (callbackRecordRepository.findFirstByTransactionId(transactionId) != null) {
            log.info("Vaultody回调已处理,transactionId:{}", transactionId);
            // A repeat returns without touching any balance or row.
            return;
        }
        if ("deposit".equals(data.getString("event"))) {
            deposit(data);
        } else if ("withdrawal".equals(data.getString("event"))) {
            withdrawal(data);
        } else {
            // An unknown event throws and so leaves no record, and a later delivery of it is
            // checked again from the start.
            throw ServiceException.exception("parameter_error");
        }
        // The record is written only after the handler succeeds, in the same transaction. If
        // deposit or withdrawal throws, nothing is saved and a retry is processed anew.
        UcardVaultodyCallbackRecordTable recordTable = new UcardVaultodyCallbackRecordTable();
        recordTable.setTransactionId(transactionId);
        recordTable.setEvent(data.getString("event"));
        recordTable.setContent(body);
        recordTable.setAddTime(new Date());
        callbackRecordRepository.save(recordTable);
    }

    @Override
    public ResultWithPagerDto<UcardWalletDepositDto> getWalletDepositPage(CardWalletDepositPageEntity entity) throws ServiceException {
        // As in getWalletWithdrawPage, the end date on the caller's entity is changed before
        // counting.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        Integer count = cardWalletDepositMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        return ResultWithPagerDto.success(pageDto, cardWalletDepositMapper.pageList(entity));
    }

    /**
     * A deposit to one of our addresses: the amount, in wallet dollars, is added to the wallet.
     */
    private void deposit(JSONObject data) throws Exception {
        // The match is on address and chain regardless of isReset, so reset addresses still credit
        // their owner.
        CardWalletAddressTable addressTable = cardWalletAddressRepository.findFirstByAddressAndBlockchain(data.getString("address"), data.getString("blockchain"));
        if (addressTable == null) {
            throw ServiceException.exception("vaultody_address_not_found");
        }
        CardMerchantUserTable userTable = merchantUserRepository.getByUniqueId(addressTable.getUniqueId());
        // A missing user and a missing wallet both end in info_not_found, and the webhook is then
        // not recorded.
        UcardWalletTable walletTable = userTable == null ? null : ucardWalletRepository.findFirstByCId(userTable.getCId());
        if (walletTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        BigDecimal receivedAmount = data.getBigDecimal("amount");
        // The received amount in the chain currency is converted to dollars and cut to cents, so a
        // conversion giving 49.999 credits 49.99. The deposit row keeps the raw received amount
        // unrounded.
        BigDecimal amount = ucardBlockchainService.getRateAmount(data.getString("currency"), WALLET_CURRENCY, 0, receivedAmount).setScale(2, BigDecimal.ROUND_DOWN);

        UcardWalletDepositTable table = new UcardWalletDepositTable();
        table.setCId(userTable.getCId());
        table.setUniqueId(addressTable.getUniqueId());
        table.setBlockchain(addressTable.getBlockchain());
        table.setAddress(addressTable.getAddress());
        table.setTransactionId(data.getString("transactionId"));
        table.setReceivedAmount(receivedAmount);
        table.setReceivedCurrency(data.getString("currency"));
        table.setAmount(amount);
        table.setAddTime(new Date());
        cardWalletDepositRepository.save(table);

        walletTable.setBalance(walletTable.getBalance().add(amount));
        ucardWalletRepository.save(walletTable);
        // The custodian transactionId becomes the record's orderNo. The record is saved at once
        // with status 2, the value the success webhook sets on withdrawal records.
        saveWalletRecord(walletTable, table.getTransactionId(), amount, CardWalletRecordTypeEnum.WALLET_DEPOSIT, 2);
        ucardEmailService.sendWalletDepositSuccessEmail(table);
    }

    /**
     * The custodian's word on a withdrawal it was asked to send: done, or failed and refunded.
     */
    private void withdrawal(JSONObject data) throws Exception {
        UcardWalletWithdrawTable table = ucardWalletWithdrawRepository.findFirstByRequestId(data.getString("requestId"));
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Only an approved withdrawal moves on. A row already finished, rejected or cancelled is
        // logged and left alone, and notify still records the transactionId.
        if (!WITHDRAW_APPROVED.equals(table.getStatus())) {
            log.info("Vaultody提币回调,状态已结束,requestId:{}", table.getRequestId());
            return;
        }
        // The transactionId is set before either branch. Both branches save the row afterwards,
        // refund included, so the transactionId is kept on success and on failure.
        table.setTransactionId(data.getString("transactionId"));
        // Any status other than the exact string success counts as failure and triggers a refund.
        if ("success".equals(data.getString("status"))) {
            table.setStatus(WITHDRAW_SUCCESS);
            table.setModifyTime(new Date());
            ucardWalletWithdrawRepository.save(table);
            // The record saved at apply time is found by orderNo and moved from status 1 to 2. The
            // balance is not touched again, because it was already taken at apply.
            UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(table.getOrderNo());
            recordTable.setStatus(2);
            recordTable.setModifyTime(new Date());
            ucardWalletRecordRepository.save(recordTable);
            // The success email gets the dollar amount, zero as the second amount, and the apply
            // time.
            ucardEmailService.sendWalletWithdrawalSuccessEmail(table.getAmount(), BigDecimal.ZERO, table.getAddTime(), table.getUniqueId());
        } else {
            refund(table, WITHDRAW_FAILED);
            ucardEmailService.sendWalletWithdrawalFailedEmail(table);
        }
    }

    private UcardWalletWithdrawTable getWaitingWithdraw(Long id, Long cId) throws ServiceException {
        UcardWalletWithdrawTable table = ucardWalletWithdrawRepository.findFirstById(id);
        // 用户只能操作自己的提币
        if (table == null || (cId != null && !cId.equals(table.getCId()))) {
            throw ServiceException.exception("info_not_found");
        }
        // Anything not waiting is refused. Approve, reject and cancel therefore each succeed at
        // most once per withdrawal and never after one another.
        if (!WITHDRAW_WAITING.equals(table.getStatus())) {
            throw ServiceException.exception("wallet_withdraw_status_error");
        }
        return table;
    }

    /**
     * Gives the withdrawn amount back to the wallet and closes the withdrawal with the status.
     */
    private void refund(UcardWalletWithdrawTable table, Integer status) {
        // Example: a withdrawal of 30 against a balance of 70 puts the wallet back at 100. The
        // refund is the dollar amount taken at apply, not the converted amount.
        UcardWalletTable walletTable = ucardWalletRepository.findFirstByCId(table.getCId());
        walletTable.setBalance(walletTable.getBalance().add(table.getAmount()));
        ucardWalletRepository.save(walletTable);
        // The apply-time record is kept and marked 3, not deleted or offset by a new record.
        UcardWalletRecordTable recordTable = ucardWalletRecordRepository.findFirstByOrderNo(table.getOrderNo());
        recordTable.setStatus(3);
        recordTable.setModifyTime(new Date());
        ucardWalletRecordRepository.save(recordTable);
        // The caller's status decides how the withdrawal closes: rejected, cancelled or failed.
        table.setStatus(status);
        table.setModifyTime(new Date());
        ucardWalletWithdrawRepository.save(table);
    }

    /**
     * Every record gets its own serial. Its orderNo ties it to a withdrawal orderNo or a deposit
     * transactionId, which refund and withdrawal look it up by. The fee is always zero here.
     */
    private void saveWalletRecord(UcardWalletTable walletTable, String orderNo, BigDecimal amount, CardWalletRecordTypeEnum type, Integer status) {
        UcardWalletRecordTable recordTable = new UcardWalletRecordTable();
        recordTable.setWalletId(walletTable.getId());
        recordTable.setCId(walletTable.getCId());
        recordTable.setUniqueId(walletTable.getUniqueId());
        recordTable.setSerial(GetRandom.getOrderNo("UCARD"));
        recordTable.setOrderNo(orderNo);
        recordTable.setAmount(amount);
        recordTable.setFee(BigDecimal.ZERO);
        recordTable.setType(type.getCode());
        recordTable.setStatus(status);
        recordTable.setAddTime(new Date());
        ucardWalletRecordRepository.save(recordTable);
    }

    private CardBlockchainConfigTable getEnabledBlockchain(String blockchain) throws ServiceException {
        // Only rows with enableStatus 1 count, so a configured but disabled chain is treated as
        // unsupported.
        CardBlockchainConfigTable table = blockchainConfigRepository.findFirstByBlockchainAndEnableStatus(blockchain, 1);
        if (table == null) {
            throw ServiceException.exception("blockchain_not_support_error");
        }
        return table;
    }

    /**
     * The custodian's answer as JSON; no answer or an error status fails the call.
     */
    private JSONObject read(Connection.Response response) throws ServiceException {
        // Only status 200 passes. Any other code fails with vaultody_request_error, and the body
        // is not read.
        if (response == null || response.statusCode() != 200) {
            throw ServiceException.exception("vaultody_request_error");
        }
        return JSON.parseObject(response.body());
    }

    private VaultodyConfig getVaultodyConfig() throws Exception {
        // The custodian settings are fetched under the code VAULTODY through the config service on
        // every call and parsed from JSON. They include the vault, network, path templates and
        // webhook passphrase.
        SysUcardConfigTable sysUcardConfigTable = sysUcardConfigService.getByCode("VAULTODY");
        return JSON.parseObject(sysUcardConfigTable.getValue(), VaultodyConfig.class);
    }
}
