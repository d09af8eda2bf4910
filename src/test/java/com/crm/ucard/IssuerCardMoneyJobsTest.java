/*
 * Drives a customer's card from issue to cancellation through the app and back-office handlers.
 * newCard builds each test's customer through registration, a passed KYC, a paid application,
 * approval and the issuer's card order; activate then brings the card to the success state. Tests
 * go on to check balances, wallet recharge, freeze, withdraw, cancel, transactions and refusals.
 * newCard sets the shared fields customId, token, manager, uniqueId and email, so it must run
 * before card, activate, cardBalance or walletBalance. Steps that finish asynchronously at the
 * issuer or on the queue are waited out with await. Amounts are compared with compareTo, so 10 and
 * 10.00 count as equal.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.stubs.MailService;
import com.crm.stubs.SiblingServices;
import com.crm.stubs.WasabiApi;
import com.crm.ucard.dao.repository.UcardCardRepository;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The issuer's cards of a customer, their activation and PIN, recharge from the wallet,
 * freeze, withdraw and cancel, and their transactions.
 */
public class IssuerCardMoneyJobsTest extends JobTestBase {

    /**
     * Static, because JUnit 4 creates a new test instance for every test method; an instance field
     * would resync the card types before every card.
     */
    private static boolean cardTypesSynced;

    /**
     * Reads the stored card row directly, so a test can build a queue message from it.
     */
    @Autowired
    private UcardCardRepository cardRepository;
    /**
     * Puts messages on the program's queue, so a test can inject an issuer notice without waiting
     * for the issuer to send one.
     */
    @Autowired
    private MqSendService mqSendService;

    /** the customer of this test, their session, their cardholder's unique id and email */
    private long customId;
    /**
     * Redis key under which newCard stores the customer's InfoEntity; app calls pass it as their
     * session.
     */
    private String token;
    /**
     * Back-office session, taken afresh by every newCard.
     */
    private String manager;
    private String uniqueId;
    private String email;

    /**
     * Builds a JSON body from alternating key and value arguments, for example body("id", 5) gives
     * {"id":5}; the true flag keeps keys in insertion order. An odd argument count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1], and a non-String key throws
     * ClassCastException.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /**
     * Asserts that the envelope's code is 200, with the path and the full response in the failure
     * message so that a failing step names itself. Returns the whole envelope, and callers pick
     * data or list from it.
     */
    private JSONObject ok(String path, Object body, String session) throws Exception {
        JSONObject result = post(path, body, session);
        assertEquals(path + ": " + result, 200, (int) result.getInteger("code"));
        return result;
    }

    /**
     * A new customer, registered as cardholder and through KYC, who applied for a physical card
     * paid from a trading account, was approved in the back office and got the card from the
     * issuer; answers the card as the app lists it.
     */
    private JSONObject newCard() throws Exception {
        manager = managerToken();
        if (!cardTypesSynced) {
            ok("/wasabi/manager/card/types", "{}", manager);
            cardTypesSynced = true;
        }
        // A random nine-digit id keeps customers of different tests and runs apart, because the
        // email and mobile number are derived from it.
        customId = ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L);
        email = "card" + customId + "@ucard.test";
        InfoEntity info = new InfoEntity();
        info.setCustomInfo(new CustomInfoEntity());
        info.getCustomInfo().setId(customId);
        info.getCustomInfo().setCId(customId);
        info.getCustomInfo().setEmail(email);
        // The session is faked rather than logged in: the info is written under a fresh UUID with
        // a lifetime of 60*60*1000 ms, one hour.
        token = UUIDUtil.getUUID();
        redisService.save(token, info, 60 * 60 * 1000L);

        ok("/wasabi/api/merchant/user/register", body("email", email, "mobile", String.valueOf(customId), "areaCode", "+1",
                "firstName", "Card", "lastName", "Holder", "country", "US", "idType", "PASSPORT", "town", "New York",
                "postCode", "10001", "address", "1 Main Street"), token);
        uniqueId = ok("/wasabi/api/merchant/user/single", "{}", token).getJSONObject("data").getString("uniqueId");
        // Takes the first row of the cardholder's KYC page and has the back office set it to
        // status 2, the passed state that apply checks for.
        long kycId = ok("/wasabi/manager/merchant/kyc/page", body("uniqueId", uniqueId), manager).getJSONArray("list").getJSONObject(0).getLong("id");
        ok("/wasabi/manager/merchant/kyc/manual/submit", body("id", kycId, "status", 2), manager);

        // Opens a trading account holding 100.00; apply with discountType 1 takes the card fee
        // from this login.
        long login = SiblingServices.openAccount(customId, "MT5", new BigDecimal("100.00"));
        ok("/wasabi/api/card/apply", body("uniqueId", uniqueId, "cardTypeId", 111003, "discountType", 1, "platform", "MT5", "login", login), token);
        JSONObject apply = ok("/wasabi/manager/card/apply/page", body("uniqueId", uniqueId), manager).getJSONArray("list").getJSONObject(0);
        // Approval waits until tradeStatus reaches 2, the state an application reaches once its
        // fee has gone through.
        await(() -> ok("/wasabi/manager/card/apply/details", body("id", apply.getLong("id")), manager).getJSONObject("data").getInteger("tradeStatus") == 2);
        // The upper bound is exclusive, so nextLong yields 15 digits; after the leading 4 the card
        // number has 16 digits.
        String cardNumber = "4" + (ThreadLocalRandom.current().nextLong(100_000_000_000_000L, 1_000_000_000_000_000L));
        ok("/wasabi/manager/card/apply/approve", body("id", apply.getLong("id"), "approveStatus", 2, "cardNumber", cardNumber), manager);
        String holder = ok("/wasabi/manager/card/apply/details", body("id", apply.getLong("id")), manager).getJSONObject("data").getString("holderId");
        // Tells the issuer that the holder passed its audit, which lets the issuer take the card
        // order.
        WasabiApi.reviewHolder(holder, "pass_audit", null);
        // the back office follows the application until the issuer takes the card order
        await(() -> ok("/wasabi/manager/card/apply/progress", body("id", apply.getLong("id")), manager).getJSONObject("data").getString("status") != null);
        await(() -> !ok("/wasabi/api/card/list", "{}", token).getJSONArray("data").isEmpty());
        // Element 0 is this customer's only card, because the customer was created in this call.
        return ok("/wasabi/api/card/list", "{}", token).getJSONArray("data").getJSONObject(0);
    }

    /** the card as the app shows it */
    private JSONObject card(long id) throws Exception {
        return ok("/wasabi/api/card/single", body("id", id), token).getJSONObject("data");
    }

    /**
     * Activates the card in the app; once the issuer has, the back office refreshes it, which
     * reads its secrets and loads the default amount; answers the activated card.
     */
    private JSONObject activate(JSONObject card) throws Exception {
        ok("/wasabi/api/card/activate", body("cardNo", card.getString("cardNo")), token);
        // Checked at once after the app call, before the issuer has acted: the card sits in
        // processing until the refresh below.
        assertEquals("processing", card(card.getLong("id")).getString("status"));
        await(() -> "Normal".equals(WasabiApi.cardStatus(card.getString("cardNo"))));
        ok("/wasabi/manager/card/info/refresh", body("id", card.getLong("id")), manager);
        // Refresh runs asynchronously, so the test polls until the card reports success.
        await(() -> "success".equals(card(card.getLong("id")).getString("status")));
        return card(card.getLong("id"));
    }

    private BigDecimal cardBalance(String cardNo) throws Exception {
        // Reads the balance the app reports; before activation this call is refused.
        return ok("/wasabi/api/card/balance", body("cardNo", cardNo), token).getJSONObject("data").getBigDecimal("amount");
    }

    private BigDecimal walletBalance() throws Exception {
        // Balance of the customer's card wallet, separate from the trading account.
        return ok("/wasabi/api/card/wallet/balance", "{}", token).getJSONObject("data").getBigDecimal("balance");
    }

    @Test
    public void cardsAreListedShownAndTheirSecretsRead() throws Exception {
        JSONObject card = newCard();
        // A freshly issued card lists as unactivate until activate runs.
        assertEquals("unactivate", card.getString("status"));
        assertEquals(card.getString("cardNo"), card(card.getLong("id")).getString("cardNo"));
        JSONArray page = ok("/wasabi/manager/card/page", body("uniqueId", uniqueId), manager).getJSONArray("list");
        assertEquals(1, page.size());
        assertEquals(email, page.getJSONObject(0).getString("email"));
        // Reads the activation code from the back office; the test only checks that it has six
        // digits.
        String code = ok("/wasabi/manager/get/activation/code", body("cardNo", card.getString("cardNo")), manager).getJSONObject("data").getString("values");
        assertTrue(code.matches("\\d{6}"));

        String cardNumber = activate(card).getString("cardNumber");
        assertEquals(card.getString("cardNo"), ok("/wasabi/manager/card/info/query", body("cardNumber", cardNumber), manager).getJSONObject("data").getString("cardNo"));
        // The back office reads the CVV directly; below, the app must answer the same value after
        // an email-code check.
        String cvv = ok("/wasabi/manager/card/query/cvv", body("id", card.getLong("id")), manager).getString("data");
        assertTrue(cvv.matches("\\d{3}"));

        ok("/wasabi/api/query/cvv/send/code", body("email", email), token);
        await(() -> MailService.lastMail(email, "CARD_QUERY_CVV_SEND_EMAIL_CODE_EN") != null);
        // The code is read from the last matching mail's template map under V_CODE_V, then sent
        // back with the card number.
        String emailCode = MailService.lastMail(email, "CARD_QUERY_CVV_SEND_EMAIL_CODE_EN").getJSONObject("map").getString("V_CODE_V");
        assertEquals(cvv, ok("/wasabi/api/query/cvv/verify/code", body("email", email, "emailCode", emailCode, "cardNumber", cardNumber), token).getString("data"));
    }

    @Test
    public void cardIsActivatedAndItsPinReset() throws Exception {
        JSONObject card = activate(newCard());
        // Activation loads the default amount, which is 10 here.
        assertEquals(0, new BigDecimal("10").compareTo(cardBalance(card.getString("cardNo"))));
        // Resets the PIN once from the app and once from the back office; the success mail is then
        // awaited.
        ok("/wasabi/api/card/password/reset", body("cardNo", card.getString("cardNo"), "pin", "4321"), token);
        ok("/wasabi/manager/card/password/reset", body("cardNo", card.getString("cardNo"), "pin", "8765"), manager);
        await(() -> MailService.lastMail(email, "CARD_PASSWORD_UPDATE_SUCCESS_EN") != null);

        // the issuer's activation notice queues the card as it then stood, to be read a minute later
        UcardCardTable queued = cardRepository.getByCardNo(card.getString("cardNo"));
        // The status is changed only on this in-memory copy, which is never saved, so only the
        // queued message carries processing.
        queued.setStatus("processing");
        mqSendService.send("WASABICARD_CARD_INFO_REFRESH", JSON.toJSONString(queued));
        // Gives the queue consumer time to handle the message; the assertion then shows that the
        // stale copy did not move the card off success.
        Thread.sleep(1500);
        assertEquals("success", card(card.getLong("id")).getString("status"));
    }

    @Test
    public void cardIsRechargedFromTheWallet() throws Exception {
        JSONObject card = newCard();
        String cardNo = card.getString("cardNo");
        // Activates from the back office instead of the app, so the default amount is loaded
        // explicitly on the next steps.
        ok("/wasabi/manager/card/activate", body("cardNo", cardNo), manager);
        await(() -> "Normal".equals(WasabiApi.cardStatus(cardNo)));
        ok("/wasabi/manager/recharge/default/amount", body("id", card.getLong("id")), manager);
        await(() -> "success".equals(card(card.getLong("id")).getString("status")));

        // Credits 100 to the customer's wallet as type 1.
        ok("/wasabi/manager/card/wallet/balance/update", body("cid", customId, "type", 1, "amount", 100), manager);
        assertEquals(0, new BigDecimal("100").compareTo(walletBalance()));
        // the fee is the card type's rate as the issuer's card types gave it: 2.00% of 40
        ok("/wasabi/api/card/recharge", body("cardNo", cardNo, "amount", 40), token);
        // Wallet after recharge: 100 − 40 − 0.80 fee = 59.20.
        assertEquals(0, new BigDecimal("59.20").compareTo(walletBalance()));
        JSONObject order = ok("/wasabi/api/card/recharge/page", body("cardNo", cardNo), token).getJSONArray("data").getJSONObject(0);
        // A new app recharge waits at approveStatus 1 until the back office approves it with 2.
        assertEquals(1, (int) order.getInteger("approveStatus"));
        ok("/wasabi/manager/card/recharge/approve", body("ids", Collections.singletonList(order.getLong("id")), "approveStatus", 2), manager);
        await(() -> "success".equals(ok("/wasabi/api/card/recharge/order", body("merchantOrderNo", order.getString("merchantOrderNo")), token).getJSONObject("data").getString("status")));
        // the issuer's notice leaves the order the fee it was charged
        assertEquals(0, new BigDecimal("0.80").compareTo(ok("/wasabi/api/card/recharge/order", body("merchantOrderNo", order.getString("merchantOrderNo")), token).getJSONObject("data").getBigDecimal("fee")));
        // Card balance: 10 default + 40 recharge = 50.
        assertEquals(0, new BigDecimal("50").compareTo(cardBalance(cardNo)));
        JSONArray records = ok("/wasabi/manager/card/recharge/records", body("merchantOrderNo", order.getString("merchantOrderNo")), manager).getJSONArray("data");
        assertEquals(1, records.size());
        assertEquals(0, new BigDecimal("40").compareTo(records.getJSONObject(0).getBigDecimal("amount")));
        // The back office lists two recharge orders for this card, one more than the single app
        // recharge.
        assertEquals(2, ok("/wasabi/manager/card/recharge/page", body("cardNo", cardNo), manager).getJSONArray("data").size());
        JSONObject record = ok("/wasabi/api/card/wallet/record/page", "{}", token).getJSONArray("list").getJSONObject(0);
        assertEquals(order.getString("merchantOrderNo"), record.getString("orderNo"));
        // The wallet record is tied to the order by its merchantOrderNo and shows status 2.
        assertEquals(2, (int) record.getInteger("status"));
        assertEquals(0, new BigDecimal("59.20").compareTo(ok("/wasabi/manager/card/wallet/balance", body("cid", customId), manager).getJSONObject("data").getBigDecimal("balance")));
    }

    @Test
    public void cardIsFrozenUnfrozenWithdrawnFromAndCancelled() throws Exception {
        JSONObject card = activate(newCard());
        String cardNo = card.getString("cardNo");
        ok("/wasabi/api/card/freeze", body("cardNo", cardNo), token);
        // Frozen reads as freezeType 2 and unfrozen as 1, each only once freezeStatus is success.
        await(() -> "2".equals(card(card.getLong("id")).getString("freezeType")) && "success".equals(card(card.getLong("id")).getString("freezeStatus")));
        ok("/wasabi/api/card/unfreeze", body("cardNo", cardNo), token);
        await(() -> "1".equals(card(card.getLong("id")).getString("freezeType")) && "success".equals(card(card.getLong("id")).getString("freezeStatus")));

        ok("/wasabi/manager/card/withdraw", body("id", card.getLong("id"), "amount", 4), manager);
        // The withdrawal lowers the card balance at once (10 − 4 = 6), while the withdraw order
        // reaches success later.
        assertEquals(0, new BigDecimal("6").compareTo(cardBalance(cardNo)));
        await(() -> "success".equals(ok("/wasabi/api/card/withdraw/page", "{}", token).getJSONArray("list").getJSONObject(0).getString("status")));
        assertEquals(card.getString("cardNumber"), ok("/wasabi/manager/card/withdraw/page", "{}", manager).getJSONArray("list").getJSONObject(0).getString("cardNumber"));

        ok("/wasabi/manager/card/cancel", body("cardNo", cardNo), manager);
        await(() -> "success".equals(card(card.getLong("id")).getString("cancelStatus")));
    }

    @Test
    public void cardTransactionsAreListed() throws Exception {
        JSONObject card = activate(newCard());
        String cardNo = card.getString("cardNo");
        // A 3.50 purchase made at the issuer; its tradeNo must reach the app list, the single view
        // and the back-office list.
        String tradeNo = WasabiApi.purchase(cardNo, new BigDecimal("3.50"), "Corner Shop", null, null).getString("tradeNo");
        // The wait is on the list being non-null; row 0 is then read as the purchase.
        await(() -> ok("/wasabi/api/card/transac/page", body("cardNo", cardNo), token).getJSONArray("list") != null);
        JSONObject row = ok("/wasabi/api/card/transac/page", body("cardNo", cardNo), token).getJSONArray("list").getJSONObject(0);
        assertEquals(tradeNo, row.getString("tradeNo"));
        assertEquals(0, new BigDecimal("3.50").compareTo(row.getBigDecimal("amount")));
        assertEquals(tradeNo, ok("/wasabi/api/card/transac/single", body("id", row.getLong("id")), token).getJSONObject("data").getString("tradeNo"));
        assertEquals(tradeNo, ok("/wasabi/manager/card/transac/page", body("cardNo", cardNo), manager).getJSONArray("list").getJSONObject(0).getString("tradeNo"));

        // A 3DS one-time password issued by the issuer; its plain value must appear in the
        // back-office 3DS page.
        String otp = WasabiApi.threeDs(cardNo, "third_3ds_otp", "Corner Shop", new BigDecimal("3.50")).getString("plain");
        await(() -> ok("/wasabi/manager/card/3ds/transaction/page", "{}", manager).getJSONArray("list").stream()
                .anyMatch(item -> otp.equals(((JSONObject) item).getString("value"))));
    }

    /**
     * Counterpart of ok for refusals: asserts code 500 and answers msg for comparison.
     */
    private String refusal(String path, Object body, String session) throws Exception {
        JSONObject result = post(path, body, session);
        assertEquals(path + ": " + result, 500, (int) result.getInteger("code"));
        return result.getString("msg");
    }

    @Test
    public void unknownAndInactiveCardsAreRefused() throws Exception {
        JSONObject card = newCard();
        String cardNo = card.getString("cardNo");
        // A card number that exists for nobody is refused before the card's state is checked.
        assertEquals("卡片不存在", refusal("/wasabi/api/card/freeze", body("cardNo", "WC0"), token));
        // Balance, recharge and freeze are each refused while the card is unactivated.
        assertEquals("卡片未激活", refusal("/wasabi/api/card/balance", body("cardNo", cardNo), token));
        assertEquals("卡片未激活", refusal("/wasabi/api/card/recharge", body("cardNo", cardNo, "amount", 20), token));
        assertEquals("卡片未激活", refusal("/wasabi/api/card/freeze", body("cardNo", cardNo), token));
        // the issuer takes no deposit on a card it has not activated
        assertEquals("card is UnActivated", refusal("/wasabi/manager/recharge/default/amount", body("id", card.getLong("id")), manager));
    }

    @Test
    public void notificationWithAWrongSignatureIsNotTaken() throws Exception {
        JSONObject card = newCard();
        // A freeze notice that would change freezeType if it were accepted.
        String freeze = body("cardNo", card.getString("cardNo"), "type", "Freeze", "status", "success", "merchantOrderNo", "M" + customId).toJSONString();
        // Posted with a signature header that does not verify for this body.
        JSONObject answer = post(MockMvcRequestBuilders.post("/wasabi/callback").header("x-wsb-category", "card_transaction")
                .header("x-wsb-signature", "c2lnbmVk").header("x-wsb-request-id", UUIDUtil.getUUID()), freeze, null);
        assertFalse(answer.getBooleanValue("success"));
        // The card stays at freezeType 1, so the rejected notice changed nothing.
        assertEquals("1", card(card.getLong("id")).getString("freezeType"));
    }

    @Test
    public void amountsBeyondTheBalanceAndWrongEmailCodesAreRefused() throws Exception {
        JSONObject card = activate(newCard());
        // A second activation of an activated card is refused.
        assertEquals("该卡片已激活", refusal("/wasabi/api/card/activate", body("cardNo", card.getString("cardNo")), token));
        // The wallet was never funded, so a 20 recharge is refused and the wallet stays at zero.
        assertEquals("余额不足！", refusal("/wasabi/api/card/recharge", body("cardNo", card.getString("cardNo"), "amount", 20), token));
        assertEquals(0, BigDecimal.ZERO.compareTo(walletBalance()));
        // 11 exceeds the card's 10 default amount.
        assertEquals("卡余额不足", refusal("/wasabi/manager/card/withdraw", body("id", card.getLong("id"), "amount", 11), manager));

        ok("/wasabi/api/query/cvv/send/code", body("email", email), token);
        await(() -> MailService.lastMail(email, "CARD_QUERY_CVV_SEND_EMAIL_CODE_EN") != null);
        String emailCode = MailService.lastMail(email, "CARD_QUERY_CVV_SEND_EMAIL_CODE_EN").getJSONObject("map").getString("V_CODE_V");
        // Prefixing the real code with x makes it wrong; the same body with the real code then
        // passes.
        JSONObject verify = body("email", email, "emailCode", "x" + emailCode, "cardNumber", card.getString("cardNumber"));
        assertEquals("Wrong or expired email code", refusal("/wasabi/api/query/cvv/verify/code", verify, token));
        verify.put("emailCode", emailCode);
        ok("/wasabi/api/query/cvv/verify/code", verify, token);
        // a code is good once
        assertEquals("Wrong or expired email code", refusal("/wasabi/api/query/cvv/verify/code", verify, token));
    }
}
