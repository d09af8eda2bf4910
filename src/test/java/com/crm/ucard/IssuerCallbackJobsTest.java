/*
 * Tests the program's handling of the card issuer against stub services. The stubs record mail and
 * act as the issuer, sending signed notifications. Before each test a new merchant user is saved,
 * keyed by a random run number that keeps card numbers, order numbers and emails distinct between
 * runs. Helpers create the rows the program expects, then call the issuer service. The program
 * records the effect of a notification some time later, so tests poll repositories with await. The
 * last tests call the scheduler's job methods directly rather than waiting for their schedule,
 * then check what each sync changed.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.entity.wasabi.WasabiOpenCardEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiTransactionTransferEntity;
import com.crm.rely.backend.core.entity.wasabi.WasabiUserEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardActivateTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.stubs.MailService;
import com.crm.stubs.WasabiApi;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.controller.WasabiCardController;
import com.crm.ucard.dao.repository.CardActivateRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardAuthorizationFeeRepository;
import com.crm.ucard.dao.repository.CardGlobalCurrenciesRepository;
import com.crm.ucard.dao.repository.CardGlobalOrderRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.service.WasabiDocumentApiService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The card issuer's signed notifications to /wasabi/callback, and the scheduled
 * syncs with the issuer and the queues they feed.
 */
public class IssuerCallbackJobsTest extends JobTestBase {

    /**
     * Card type ids sent to the issuer. The physical type is opened with a holder id obtained from
     * holder().
     */
    private static final long VIRTUAL = 111001L;
    private static final long PHYSICAL = 111003L;

    @Autowired
    private WasabiDocumentApiService issuer;
    /**
     * The job methods are called on this controller directly.
     */
    @Autowired
    private WasabiCardController scheduler;
    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
    @Autowired
    private CardApplyRepository applyRepository;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardTransacOrderRepository transacOrderRepository;
    @Autowired
    private CardAuthorizationFeeRepository feeRepository;
    @Autowired
    private CardActivateRepository activateRepository;
    @Autowired
    private CardGlobalOrderRepository globalOrderRepository;
    @Autowired
    private CardGlobalCurrenciesRepository currenciesRepository;

    /**
     * Set before each test, along with user and config. It is always nine digits, between
     * 100,000,000 and 899,999,999, so the numbers built from it keep a fixed length.
     */
    private long run;
    private CardMerchantUserTable user;
    private WasabiConfig config;

    @Before
    public void newUser() throws Exception {
        run = ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L);
        user = new CardMerchantUserTable();
        user.setCId(run);
        user.setUniqueId(UUIDUtil.getUUID());
        user.setEmail("issuer" + run + "@ucard.test");
        user.setFirstName("Issuer");
        user.setLastName("User");
        user.setCountry("US");
        // The user is saved first because applications and cards are linked to it through its
        // unique id.
        merchantUserRepository.save(user);
        // The issuer settings are read once per test and passed to every issuer call.
        config = issuer.getWasabiConfig();
    }

    /** an application of the user's, as the apply job leaves it before the issuer answers */
    private CardApplyTable apply(String merchantOrderNo) {
        CardApplyTable apply = new CardApplyTable();
        apply.setUniqueId(user.getUniqueId());
        apply.setMerchantOrderNo(merchantOrderNo);
        // These starting states are what the notifications move forward, to success and
        // pass_audit.
        apply.setStatus("processing");
        apply.setHolderStatus("wait_audit");
        apply.setAddTime(new Date());
        return applyRepository.save(apply);
    }

    /** a card the issuer opens for the application; the program keeps it once notified */
    private UcardCardTable openCard(long cardTypeId, String holderId) throws Exception {
        // 4 + 9 + 3 digits make a 16-digit card number. For example, run 123456789 gives
        // 4288123456789123.
        String number = "4288" + run + "123";
        // The order number depends only on run, so a test can open at most one card this way.
        CardApplyTable apply = apply("OPEN" + run);
        apply.setCardNumber(number);
        applyRepository.save(apply);
        WasabiOpenCardEntity open = new WasabiOpenCardEntity();
        open.setMerchantOrderNo(apply.getMerchantOrderNo());
        open.setCardTypeId(cardTypeId);
        open.setHolderId(holderId);
        open.setCardNumber(number);
        open.setAmount(new BigDecimal("20"));
        // The issuer's reply carries the card id, but the local card row appears only after the
        // notification, so the helper waits for that row.
        String cardNo = issuer.openCard(open, config).getData().get(0).getCardNo();
        await(() -> cardRepository.getByCardNo(cardNo) != null);
        return cardRepository.getByCardNo(cardNo);
    }

    /** a cardholder the issuer has passed, for the application with the holder order number */
    private String holder(CardApplyTable apply) throws Exception {
        WasabiUserEntity holder = new WasabiUserEntity();
        holder.setCardTypeId(PHYSICAL);
        holder.setMerchantOrderNo(apply.getHolderMerchantOrderNo());
        holder.setFirstName(user.getFirstName());
        holder.setLastName(user.getLastName());
        holder.setEmail(user.getEmail());
        String holderId = issuer.createHolderV2(holder, config).getData().getHolderId();
        // The holder notification is matched to the application by the holder order number.
        // Waiting here makes sure the holder is passed before the caller opens a physical card.
        await(() -> "pass_audit".equals(applyRepository.findOne(apply.getId()).getHolderStatus()));
        return holderId;
    }

    // ---- notifications ----

    @Test
    public void openedAndBlockedCardsAreRecorded() throws Exception {
        UcardCardTable card = openCard(VIRTUAL, null);
        // A newly notified card starts unactivated and takes its owner from the application.
        assertEquals("unactivate", card.getStatus());
        assertEquals(user.getUniqueId(), card.getUniqueId());
        CardApplyTable apply = applyRepository.getByMerchantOrderNo("OPEN" + run);
        assertEquals("success", apply.getStatus());
        assertEquals(card.getCardNo(), apply.getCardNo());
        // a late notification cannot move a finished application back
        String late = new JSONObject().fluentPut("type", "create").fluentPut("status", "fail").fluentPut("cardNo", card.getCardNo())
                .fluentPut("merchantOrderNo", apply.getMerchantOrderNo()).toJSONString();
        // The program still acknowledges the late notification with success true, while the
        // application keeps its final status.
        assertTrue(callback("card_transaction", late, WasabiApi.sign(late)).getBooleanValue("success"));
        assertEquals("success", applyRepository.getByMerchantOrderNo(apply.getMerchantOrderNo()).getStatus());

        WasabiApi.blockCard(card.getCardNo());
        // The block arrives only as a notification, so the test waits for the blocked flag.
        await(() -> Boolean.TRUE.equals(cardRepository.getByCardNo(card.getCardNo()).getBlocked()));
    }

    @Test
    public void purchasesAndLaterFeesAreRecorded() throws Exception {
        UcardCardTable card = openCard(VIRTUAL, null);
        String approved = WasabiApi.purchase(card.getCardNo(), new BigDecimal("4.50"), "Corner Shop", null, null).getString("tradeNo");
        // This purchase, with the extra argument, is the one expected to be declined; both
        // purchases must still be recorded.
        String declined = WasabiApi.purchase(card.getCardNo(), new BigDecimal("1.00"), "Casino", "7995", null).getString("tradeNo");
        await(() -> transacOrderRepository.findByCardNo(card.getCardNo()).size() == 2);
        for (CardTransacOrderTable order : transacOrderRepository.findByCardNo(card.getCardNo())) {
            // Each order's status follows whether its trade is the approved one.
            assertEquals(order.getTradeNo().equals(approved) ? "success" : "fail", order.getStatus());
            assertTrue(order.getTradeNo().equals(approved) || order.getTradeNo().equals(declined));
        }

        WasabiApi.feePatch(approved, new BigDecimal("0.25"));
        // compareTo ignores scale, so 0.25 and 0.250 count as equal. The fee row must also carry
        // deduction status "1".
        await(() -> feeRepository.findAll().stream().anyMatch(fee -> approved.equals(fee.getTradeNo())
                && new BigDecimal("0.25").compareTo(fee.getFee()) == 0 && "1".equals(fee.getDeductionStatus())));
    }

    @Test
    public void threeDsCodesAreKeptAndMailed() throws Exception {
        UcardCardTable card = openCard(VIRTUAL, null);
        // The stub returns the plain code, which must appear both in the user's mail and in the
        // manager's 3DS list.
        String code = WasabiApi.threeDs(card.getCardNo(), "third_3ds_otp", "Web Shop", new BigDecimal("30")).getString("plain");
        await(() -> MailService.lastMail(user.getEmail(), "CARD_THIRD_3DS_OTP_EN") != null);
        assertEquals(code, MailService.lastMail(user.getEmail(), "CARD_THIRD_3DS_OTP_EN").getJSONObject("map").getString("V_ACTIVATION_CODE_V"));
        JSONArray kept = post("/wasabi/manager/card/3ds/transaction/page", "{}", managerToken()).getJSONArray("list");
        // The manager list identifies a card by cardNumber, not by cardNo.
        assertTrue(kept.stream().anyMatch(row -> code.equals(((JSONObject) row).getString("value"))
                && card.getCardNumber().equals(((JSONObject) row).getString("cardNumber"))));
    }

    @Test
    public void physicalCardHolderAndActivationAreRecorded() throws Exception {
        CardApplyTable apply = apply("HOLD" + run);
        apply.setHolderMerchantOrderNo("HOLDER" + run);
        applyRepository.save(apply);
        String holderId = holder(apply);
        // The holder id from the issuer is stored on the application.
        assertEquals(holderId, applyRepository.findOne(apply.getId()).getHolderId());

        UcardCardTable card = openCard(PHYSICAL, holderId);
        JSONObject activate = new JSONObject().fluentPut("cardNo", card.getCardNo());
        // The request is sent with the shared account's token, while the activation row is later
        // looked up by the test user's unique id.
        assertEquals(200, (int) post("/wasabi/api/card/activate", activate, login(EMAIL, PASSWORD)).getInteger("code"));
        await(() -> "success".equals(activation().getStatus()));
        assertEquals("the physical card is active", activation().getDescription());
    }

    /** the activation of the user's card, as the program records it */
    private CardActivateTable activation() {
        // get() throws if the user has no activation row yet.
        return activateRepository.findAll().stream().filter(row -> user.getUniqueId().equals(row.getUniqueId())).findFirst().get();
    }

    @Test
    public void finishedRemittanceIsRecorded() throws Exception {
        WasabiTransactionTransferEntity transfer = new WasabiTransactionTransferEntity();
        transfer.setMerchantOrderNo("GT" + run);
        transfer.setPayoutCurrency("CNY");
        transfer.setTransferType("1");
        transfer.setPayoutMethod("1");
        transfer.setTransferAmount(new BigDecimal("710"));
        transfer.setReceiverBankAccountNumber("6222" + run);
        CardGlobalOrderTable order = new CardGlobalOrderTable();
        // The local order keeps the issuer's order number and starts as processing. The
        // notification then moves it to success with compliance approved and a fee of 1.50.
        order.setOrderNo(issuer.transactionTransfer(transfer, config).getOrderNo());
        order.setMerchantOrderNo(transfer.getMerchantOrderNo());
        order.setUniqueId(user.getUniqueId());
        order.setStatus("processing");
        globalOrderRepository.save(order);
        await(() -> "success".equals(globalOrderRepository.getFirstById(order.getId()).getStatus()));
        assertEquals("approved", globalOrderRepository.getFirstById(order.getId()).getComplianceStatus());
        assertEquals(0, new BigDecimal("1.50").compareTo(globalOrderRepository.getFirstById(order.getId()).getFee()));
    }

    @Test
    public void callbacksNotFromTheIssuerOrNotForUsAreRefused() throws Exception {
        String body = new JSONObject().fluentPut("cardNo", "NONE" + run).fluentPut("type", "blocked").fluentPut("status", "success").toJSONString();
        // The signature covers the exact body, so signing the body with an extra space makes it
        // mismatch, and the callback is refused.
        assertFalse(callback("card_transaction", body, WasabiApi.sign(body + " ")).getBooleanValue("success"));
        // A signed callback of an unknown type is refused.
        assertFalse(callback("card_unknown", body, WasabiApi.sign(body)).getBooleanValue("success"));
        // signed, but for a card the program does not have
        assertFalse(callback("card_transaction", body, WasabiApi.sign(body)).getBooleanValue("success"));
        // A "work" callback is acknowledged even though it names a card the program does not have.
        assertTrue(callback("work", body, WasabiApi.sign(body)).getBooleanValue("success"));
    }

    // ---- scheduled syncs ----

    @Test
    public void nightlySyncAddsMissedAuthorizations() throws Exception {
        UcardCardTable card = openCard(VIRTUAL, null);
        WasabiApi.purchase(card.getCardNo(), new BigDecimal("2"), "Night Shop", null, null);
        // Adding one hour to yesterday's local midnight places the trade inside yesterday, for
        // example at 01:00.
        long yesterday = LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 3600_000L;
        String missed = WasabiApi.purchase(card.getCardNo(), new BigDecimal("3"), "Night Shop", null, yesterday).getString("tradeNo");
        await(() -> transacOrderRepository.findByCardNo(card.getCardNo()).size() == 2);
        // as if the program had missed yesterday's notification
        transacOrderRepository.findByCardNo(card.getCardNo()).stream().filter(order -> missed.equals(order.getTradeNo()))
                .forEach(transacOrderRepository::delete);

        // Nothing is awaited after the job, so queryOrderInfo must restore the deleted order
        // before it returns.
        scheduler.queryOrderInfo();
        assertTrue(transacOrderRepository.findByCardNo(card.getCardNo()).stream().anyMatch(order -> missed.equals(order.getTradeNo())));
    }

    @Test
    public void activatingCardIsRefreshedAndFirstRecharged() throws Exception {
        UcardCardTable card = openCard(VIRTUAL, null);
        // Only a card in processing is refreshed by the job.
        card.setStatus("processing");
        cardRepository.save(card);
        scheduler.queryCardInfo();
        // the refresh reads the card's secrets and recharges it; the recharge's notification activates it
        await(() -> "success".equals(cardRepository.getByCardNo(card.getCardNo()).getStatus()));
        UcardCardTable refreshed = cardRepository.getByCardNo(card.getCardNo());
        // The refresh fills in a three-character CVV and leaves the card number unchanged.
        assertEquals(3, refreshed.getCvv().length());
        assertEquals(card.getCardNumber(), refreshed.getCardNumber());
        await(() -> MailService.lastMail(user.getEmail(), "ACTIVATE_CARD_SUCCESS_EN") != null);
    }

    @Test
    public void parcelOfAPhysicalCardIsFollowed() throws Exception {
        CardApplyTable apply = apply("PARCEL" + run);
        apply.setHolderMerchantOrderNo("PHOLDER" + run);
        applyRepository.save(apply);
        UcardCardTable card = openCard(PHYSICAL, holder(apply));
        // A physical card starts at logistics status "1", and the job moves it to "2".
        assertEquals("1", card.getLogisticsStatus());
        scheduler.queryCardLogisticsStatus();
        await(() -> "2".equals(cardRepository.getByCardNo(card.getCardNo()).getLogisticsStatus()));
    }

    @Test
    public void remittanceCurrenciesAreSyncedDaily() throws Exception {
        // Combined with the second 1000 below, this accepts an add time as far back as two seconds
        // before the call.
        long before = System.currentTimeMillis() - 1000;
        scheduler.queryCurrencyInfo();
        // Passes only if the sync has written the row for CNY, type 1 and method 1 at the time of
        // this call.
        assertTrue(currenciesRepository.findByPayoutCurrencyAndTransferTypeIdAndPayoutMethodId("CNY", "1", "1").getAddTime().getTime() >= before - 1000);
    }
}
