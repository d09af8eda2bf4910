/*
 * Drives the card provider's flows end to end by posting to the back-office (MANAGER) and user
 * (API) handlers, then checking the answers, the stored rows and how the program reacts to the
 * provider's notifications. Each test first calls user(), kyc() or card(). These build the
 * customer, the passed KYC and the active card once and keep them in static fields, so whichever
 * test runs first pays for the setup and the rest reuse it, in any order. The fields are static
 * because JUnit makes a new instance for every test method. body() builds request JSON and find()
 * picks a row by one field, failing the test when none matches.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardGlobalPayerPayeeTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.stubs.StandIn;
import com.crm.stubs.UcardProviderApi;
import com.crm.ucard.controller.UcardController;
import com.crm.ucard.dao.repository.CardGlobalPayerPayeeRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The second card provider, through the handlers and its stand-in. The steps a job
 * needs (a customer with a merchant user, passed KYC, an active card) are made once, by the
 * jobs themselves, and shared.
 */
public class UcardProviderJobsTest extends JobTestBase {

    /**
     * The third argument of post is the session token. Most calls pass null, and only the routes
     * that read the signed-in customer get the token.
     */
    private static final String MANAGER = "/ucard/manager";
    private static final String API = "/ucard/api";
    /** The provider's physical card type, the one the program enables. */
    private static final int CARD_TYPE = 20003;

    /**
     * Setup state shared by all tests. Each field stays null or false until the step that sets it
     * has run once, and later calls of that step then return at once.
     */
    private static String token;
    private static Long cId;
    private static String uniqueId;
    private static boolean kycPassed;
    private static String cardNo;
    private static Long cardId;

    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private CardTransacOrderRepository transacOrderRepository;
    @Autowired
    private CardGlobalPayerPayeeRepository payerPayeeRepository;
    @Autowired
    private UcardController scheduler;

    @Test
    public void cardTypesMerchantAccountAndUsers() throws Exception {
        // Calling card/types first fills the type list that the page below reads. After it,
        // CARD_TYPE is enabled with type "1", 20001 is disabled, and the user-facing list offers
        // CARD_TYPE.
        assertEquals(200, (int) post(MANAGER + "/card/types", "{}", null).getInteger("code"));
        JSONObject types = post(MANAGER + "/card/types/page", JSON.parseObject("{\"cardCategory\":1}"), null);
        JSONObject physical = find(types.getJSONArray("list"), "cardTypeId", CARD_TYPE);
        assertEquals(1, (int) physical.getInteger("enableStatus"));
        assertEquals("1", physical.getString("type"));
        assertEquals(0, find(types.getJSONArray("list"), "cardTypeId", 20001).getIntValue("enableStatus"));
        assertNotNull(find(post(API + "/card/types/list", "{}", user()).getJSONArray("data"), "cardTypeId", CARD_TYPE));
        assertEquals("USD", post(MANAGER + "/merchant/account", "{}", null).getJSONArray("data").getJSONObject(0).getString("currency"));

        // The body is empty, so the merchant user can only be found through the customer's token.
        JSONObject single = post(API + "/merchant/user/single", "{}", token).getJSONObject("data");
        assertEquals(uniqueId, single.getString("uniqueId"));
        // The email gets a prefix and the mobile stays the same, so the page read afterwards shows
        // that the stored email really changed.
        JSONObject update = body("uniqueId", uniqueId, "cid", cId, "cardCategory", 1, "email", "moved-" + single.getString("email"),
                "mobile", single.getString("mobile"));
        assertEquals(200, (int) post(MANAGER + "/merchant/user/update", update, null).getInteger("code"));
        JSONObject page = post(MANAGER + "/merchant/user/page", body("uniqueId", uniqueId), null);
        assertEquals(update.getString("email"), page.getJSONArray("list").getJSONObject(0).getString("email"));
    }

    @Test
    public void kycAttachmentSubmitAndReview() throws Exception {
        // kyc() either uploads, submits and waits, or returns at once if an earlier test already
        // passed it. Either way the page must show status 2.
        kyc();
        JSONObject page = post(MANAGER + "/merchant/kyc/page", body("uniqueId", uniqueId), null);
        assertEquals(2, page.getJSONArray("list").getJSONObject(0).getIntValue("status"));
        // The user-facing status for the same card type must say approved, which agrees with
        // status 2 on the back-office page.
        JSONObject status = post(API + "/merchant/kyc/status", body("uniqueId", uniqueId, "cardTypeId", CARD_TYPE), null);
        assertEquals("approved", status.getJSONObject("data").getString("statusDesc"));
    }

    @Test
    public void applyIssueAndActivateCard() throws Exception {
        card();
        // Row 0 is the only application, because card() applies once per run for a fresh uniqueId.
        JSONObject apply = post(MANAGER + "/card/apply/page", body("uniqueId", uniqueId), null).getJSONArray("list").getJSONObject(0);
        assertEquals("1", apply.getString("status"));
        assertEquals(cardNo, apply.getString("cardNo"));
        JSONObject single = post(API + "/card/single", body("id", cardId), null).getJSONObject("data");
        assertEquals("1", single.getString("status"));
        // BigDecimal values are compared with compareTo, so 1.0 and 1.00 both pass, where equals
        // would fail on the scale.
        assertEquals(0, new BigDecimal("1.00").compareTo(single.getBigDecimal("rechargeFeeRate")));
        // the progress of the issued card asked again adds no card
        post(API + "/card/apply/progress", body("holderMerchantOrderNo", apply.getString("orderNo")), null);
        // A total of 1 shows that asking for the progress of the issued card again found the
        // existing card and added none.
        assertEquals(1, post(MANAGER + "/card/page", body("uniqueId", uniqueId), null).getJSONObject("pager").getIntValue("total"));
    }

    @Test
    public void rechargeBalanceFreezeAndTransactions() throws Exception {
        card();
        JSONObject estimate = post(API + "/card/recharge/estimate", body("cardNo", cardNo, "amount", 100), null).getJSONObject("data");
        // For an amount of 100 the estimate gives 97.00 received, 3.00 less than asked.
        assertEquals(0, new BigDecimal("97.00").compareTo(estimate.getBigDecimal("receivedAmount")));
        BigDecimal before = post("/custom/get/balance", "{}", token).getBigDecimal("data");
        JSONObject recharge = post(API + "/card/recharge", body("uniqueId", uniqueId, "cardNo", cardNo, "amount", 100), null);
        String orderNo = recharge.getJSONObject("data").getString("orderNo");
        // The customer's balance drops by the full 100 at once, before the provider has finished
        // the order, since this check runs before the await below.
        assertEquals(0, before.subtract(new BigDecimal("100")).compareTo(post("/custom/get/balance", "{}", token).getBigDecimal("data")));
        JSONObject page = body("page", body("current", 1, "row", 20));
        // The recharge order reaches status 1 later, so the page is polled until the row with this
        // merchantOrderNo shows it.
        await(() -> "1".equals(find(post(API + "/card/recharge/page", page, null).getJSONArray("data"), "merchantOrderNo", orderNo).getString("status")));
        assertEquals("1", post(MANAGER + "/card/recharge/order", body("merchantOrderNo", orderNo), null).getJSONObject("data").getString("status"));
        assertEquals(orderNo, post(MANAGER + "/card/recharge/records", body("cardNo", cardNo), null)
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getString("merchantOrderNo"));

        // A 10.00 purchase made directly at the provider. The card balance then reads 87.00: the
        // 97.00 received less 10.00.
        String purchase = UcardProviderApi.purchase(cardNo, new BigDecimal("10.00"), "Stand-in Store").getString("tradeNo");
        JSONObject balance = post(API + "/card/balance", body("cardNo", cardNo), null).getJSONArray("data").getJSONObject(0);
        assertEquals(0, new BigDecimal("87.00").compareTo(balance.getBigDecimal("balance")));
        // Dates go as yyyy-MM-dd. Today as both ends covers the recharge and the purchase just
        // made, so 2 records are expected.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject transactions = post(MANAGER + "/card/transac", body("cardNo", cardNo, "beginDate", today, "endDate", today), null);
        assertEquals(2, transactions.getJSONObject("data").getJSONArray("records").size());
        // Stored transaction rows arrive after the provider lists them, so the repository is
        // polled until both are there.
        await(() -> transacOrderRepository.findByCardNo(cardNo).size() == 2);
        CardTransacOrderTable statement = transacOrderRepository.findByCardNo(cardNo).stream().filter(order -> purchase.equals(order.getTradeNo())).findFirst().get();
        assertEquals(0, new BigDecimal("10.00").compareTo(statement.getAmount()));
        assertEquals("USD", statement.getCurrency());
        // Any stored row will do here. Its tradeNo must come back from the lookup by id.
        CardTransacOrderTable row = transacOrderRepository.findByCardNo(cardNo).get(0);
        assertEquals(row.getTradeNo(), post(API + "/card/transac/single", body("id", row.getId()), null).getJSONObject("data").getString("tradeNo"));
        // The check is >= 2 because the back-office page covers every card, not only this one.
        assertTrue(post(MANAGER + "/card/transac/page", body("page", body("current", 1, "row", 5)), null).getJSONObject("pager").getIntValue("total") >= 2);

        // Freeze and unfreeze are confirmed later, so freezeStatus is awaited. While it is 2 a
        // recharge is refused with the frozen message, and after unfreezing it is 1 again.
        assertEquals(200, (int) post(API + "/card/freeze", body("cardNo", cardNo), null).getInteger("code"));
        await(() -> "2".equals(cardSingle().getString("freezeStatus")));
        assertEquals("card is frozen", post(API + "/card/recharge", body("uniqueId", uniqueId, "cardNo", cardNo, "amount", 50), null).getString("msg"));
        assertEquals(200, (int) post(API + "/card/unfreeze", body("cardNo", cardNo), null).getInteger("code"));
        await(() -> "1".equals(cardSingle().getString("freezeStatus")));
        assertEquals(200, (int) post(MANAGER + "/card/password/reset", body("cardNo", cardNo), null).getInteger("code"));

        // yesterday's purchase that no notification brought comes with the daily sync
        String missed = UcardProviderApi.purchase(cardNo, new BigDecimal("5.00"), "Stand-in Store", 1).getString("tradeNo");
        // queryOrderInfo runs the sync in this thread, so the missed 5.00 row is checked right
        // after it without waiting.
        scheduler.queryOrderInfo();
        assertTrue(transacOrderRepository.findByCardNo(cardNo).stream().anyMatch(order -> missed.equals(order.getTradeNo())
                && new BigDecimal("5.00").compareTo(order.getAmount()) == 0));
    }

    @Test
    public void validateTransferAndReadItsResult() throws Exception {
        user();
        // The payee below uses this bank code, so the bank list must offer it.
        assertNotNull(find(post(API + "/transfer/banks", "{}", null).getJSONArray("data"), "bankCode", "HSBCHKHH"));
        JSONObject rate = post(API + "/transfer/rate", body("fromCurrency", "USD", "toCurrency", "HKD", "amount", 100), null);
        // 100 USD is quoted as 772.20 HKD received, which is 7.722 per dollar.
        assertEquals(0, new BigDecimal("772.20").compareTo(rate.getJSONObject("data").getBigDecimal("receivedAmount")));
        JSONObject payer = body("payerName", "Demo User", "payerCountry", "US", "payerIdNumber", "P1234567");
        JSONObject payee = body("payeeName", "Chan Tai Man", "payeeBankCode", "HSBCHKHH", "payeeAccountNo", "004123456789",
                "payeeCurrency", "HKD");
        // Payer and payee are validated one by one, and then the whole transfer with uniqueId and
        // amount, which is the same body that is sent next.
        assertEquals(200, (int) post(API + "/transfer/validate/payer", payer, null).getInteger("code"));
        assertEquals(200, (int) post(API + "/transfer/validate/payee", payee, null).getInteger("code"));
        JSONObject transfer = body("uniqueId", uniqueId, "amount", 100, "payer", payer, "payee", payee);
        assertEquals(200, (int) post(API + "/transfer/validate", transfer, null).getInteger("code"));

        Long orderNo = post(API + "/transfer", transfer, null).getJSONObject("data").getLong("orderNo");
        // Every stored payer-payee row is scanned and the last one whose orderNo matches is kept.
        // If none matches, parties stays null and the next line throws a NullPointerException
        // instead of failing an assertion.
        CardGlobalPayerPayeeTable parties = null;
        for (CardGlobalPayerPayeeTable row : payerPayeeRepository.findAll()) {
            parties = orderNo.equals(row.getOrderNo()) ? row : parties;
        }
        assertEquals("P1234567", parties.getPayerIdNumber());
        assertEquals("HSBCHKHH", parties.getPayeeBankCode());
        // S1 arrives later. transferRow reads the page again on every try.
        await(() -> "S1".equals(transferRow(orderNo).getString("status")));
        assertEquals(orderNo, post(API + "/transfer/single", body("id", transferRow(orderNo).getLong("id")), null).getJSONObject("data").getLong("orderNo"));
        // The same S1 must come back from the single lookup, the result query and the back-office
        // order list.
        assertEquals("S1", post(API + "/transfer/order/result", body("orderNo", orderNo), null).getJSONObject("data").getString("status"));
        assertEquals(orderNo, post(MANAGER + "/transfer/orders", body("uniqueId", uniqueId), null)
                .getJSONObject("data").getJSONArray("records").getJSONObject(0).getLong("orderNo"));

        // from 500 on the provider asks for documents first (R1), and pays once they come
        transfer.put("amount", 600);
        Long reviewed = post(API + "/transfer", transfer, null).getJSONObject("data").getLong("orderNo");
        await(() -> "R1".equals(transferRow(reviewed).getString("status")));
        // transferInfos carries the documents as free text. After this call the order moves from
        // R1 to S1 with no further request.
        assertEquals(200, (int) post(API + "/transfer/dispute", body("orderNo", reviewed, "transferInfos", "invoice 42"), null).getInteger("code"));
        await(() -> "S1".equals(transferRow(reviewed).getString("status")));
    }

    @Test
    public void uploadFileAndCardCountries() throws Exception {
        // uniqueId may still be null if no earlier test made the user. The file content then reads
        // "passport of null", and the upload still returns an id starting with F.
        String fileId = upload();
        assertTrue(fileId.startsWith("F"));
        JSONArray countries = post(API + "/card/country", body("cardCategory", 1), null).getJSONArray("data");
        // Rows are matched on code, and the English name is checked for US.
        assertEquals("United States", find(countries, "code", "US").getString("enName"));
    }

    @Test
    public void notificationsCountOnlyWhenSigned() throws Exception {
        card();
        // a failed freeze, turned into a done one on the way
        JSONObject forged = JSON.parseObject(UcardProviderApi.notification(6, body("cardNo", cardNo, "status", 2, "requestType", 1)));
        // The notification was signed over status 2. Changing it to 1 afterwards breaks the
        // signature, so the handler answers 500 with its signature message and freezeStatus stays
        // 1.
        forged.getJSONObject("data").put("status", 1);
        JSONObject refused = post(MANAGER + "/callback/notify", forged, null);
        assertEquals(500, (int) refused.getInteger("code"));
        assertEquals("签名验证失败", refused.getString("msg"));
        assertEquals("1", cardSingle().getString("freezeStatus"));
        // A type 9 notification for this card is refused with 500 as well.
        assertEquals(500, (int) post(MANAGER + "/callback/notify", UcardProviderApi.notification(9, body("cardNo", cardNo)), null).getInteger("code"));
        // signed, but for a recharge order the program does not hold (yet): not taken, so it comes again
        assertEquals(500, (int) post(MANAGER + "/callback/notify", UcardProviderApi.notification(4, body("orderNo", "R0", "status", 2)), null).getInteger("code"));

        String signed = UcardProviderApi.notification(6, body("cardNo", cardNo, "status", 1, "requestType", 1));
        // An accepted notification answers code 0, not 200. requestType 1 freezes the card
        // (freezeStatus 2) and requestType 2 unfreezes it (1).
        assertEquals(0, (int) post(MANAGER + "/callback/notify", signed, null).getInteger("code"));
        assertEquals("2", cardSingle().getString("freezeStatus"));
        post(MANAGER + "/callback/notify", UcardProviderApi.notification(6, body("cardNo", cardNo, "status", 1, "requestType", 2)), null);
        assertEquals("1", cardSingle().getString("freezeStatus"));
    }

    @Test
    public void providerRefusalsAndWrongInputs() throws Exception {
        card();
        // the provider's refusals come back with its message
        assertEquals("card not found: C0", post(API + "/card/balance", body("cardNo", "C0"), null).getString("msg"));
        // 99999 is outside the provider's 10 to 5000 range, and the provider's message is passed
        // through word for word.
        assertEquals("amount must be between 10 and 5000",
                post(API + "/card/recharge/estimate", body("cardNo", cardNo, "amount", 99999), null).getString("msg"));
        // the program's own checks come first
        assertEquals("卡号不能为空", post(API + "/card/freeze", body("cardNo", ""), null).getString("msg"));
        // A missing order number, like the empty card number above, fails the program's own
        // validation before any provider call.
        assertEquals("订单号不能为空", post(MANAGER + "/card/recharge/order", "{}", null).getString("msg"));
        // KYC already passed by kyc() can't be submitted again, and a second application for the
        // same card type is refused too.
        assertEquals("卡片类型已认证", post(API + "/merchant/kyc/submit", body("uniqueId", uniqueId, "cardTypeId", CARD_TYPE), null).getString("msg"));
        assertEquals("卡片已申请", post(API + "/card/apply", body("uniqueId", uniqueId, "cardTypeId", CARD_TYPE), null).getString("msg"));
        // Registering the same cid again is refused even with a new email and mobile, so the
        // duplicate check goes by the customer.
        JSONObject again = body("cid", cId, "cardCategory", 1, "email", "other-" + uniqueId + "@ucard.test", "mobile", "1" + cId);
        assertEquals("用户已注册", post(API + "/merchant/user/register", again, null).getString("msg"));
    }

    // ---- the steps the jobs build on, each made once ----

    /**
     * A customer of its own who has signed in and registered as the provider's merchant user.
     */
    private String user() throws Exception {
        // uniqueId is the guard. It is set only when registration returns, so if this block fails
        // it runs again on the next call with a new customer.
        if (uniqueId == null) {
            long stamp = System.currentTimeMillis();
            CustomInfoTable customer = new CustomInfoTable();
            // cId = 7,000,000,000,000 + stamp mod 10^12, so it always lies in [7e12, 8e12). For
            // example, stamp 1234567890123 gives 7,234,567,890,123.
            customer.setCId(7_000_000_000_000L + stamp % 1_000_000_000_000L);
            customer.setEmail("ucard-" + stamp + "@ucard.test");
            // The stored password is copied from the customer with id 1, not set here.
            customer.setPassword(customInfoRepository.getFirstById(1L).getPassword());
            customer.setFirstName("Card");
            customer.setLastName("Holder");
            customer.setCountry("US");
            customer.setLang("en");
            customer.setValid(1);
            // The 5000.00 balance pays for the recharges that later tests take from this customer.
            customer.setBalance(new BigDecimal("5000.00"));
            customInfoRepository.save(customer);
            // The session token is kept static and passed to the routes that resolve the customer
            // from the session.
            token = login(customer.getEmail(), PASSWORD);
            // the program's JSON names the cId field "cid"
            JSONObject register = body("cid", customer.getCId(), "cardCategory", 1, "email", customer.getEmail(), "mobile", "1" + stamp);
            // Registration returns the new merchant user's uniqueId in data.
            uniqueId = post(API + "/merchant/user/register", register, null).getString("data");
            assertNotNull(uniqueId);
            cId = customer.getCId();
        }
        return token;
    }

    /**
     * The user's KYC for the card type, passed by the provider's review and its notification.
     */
    private void kyc() throws Exception {
        // user() runs first so that uniqueId exists for the attachment and the submission.
        user();
        if (!kycPassed) {
            // The attachment refers to the file id that upload() returns.
            JSONObject attachment = body("uniqueId", uniqueId, "fileId", upload(), "attachmentType", "ID_FRONT");
            assertEquals(200, (int) post(API + "/merchant/kyc/upload", attachment, null).getInteger("code"));
            assertEquals(200, (int) post(API + "/merchant/kyc/submit", body("uniqueId", uniqueId, "cardTypeId", CARD_TYPE), null).getInteger("code"));
            // Approval comes through the provider's review and its notification, so the page is
            // polled until status 2.
            await(() -> post(MANAGER + "/merchant/kyc/page", body("uniqueId", uniqueId), null)
                    .getJSONArray("list").getJSONObject(0).getIntValue("status") == 2);
            // The flag is set last, so a failed wait leaves it false and the next call tries
            // again.
            kycPassed = true;
        }
    }

    /**
     * A physical card: applied for, issued (the program learns of it from its progress queue)
     * and activated (the provider's notification finishes it).
     */
    private void card() throws Exception {
        kyc();
        if (cardNo == null) {
            // Card types are synced first, so CARD_TYPE is known even when this runs before
            // cardTypesMerchantAccountAndUsers.
            post(MANAGER + "/card/types", "{}", null);
            assertEquals(200, (int) post(API + "/card/apply", body("uniqueId", uniqueId, "cardTypeId", CARD_TYPE, "cid", cId), null).getInteger("code"));
            // The order number of the application is read back from the apply page. Row 0 is the
            // only application.
            String orderNo = post(MANAGER + "/card/apply/page", body("uniqueId", uniqueId), null).getJSONArray("list").getJSONObject(0).getString("orderNo");
            JSONObject progress = post(API + "/card/apply/progress", body("holderMerchantOrderNo", orderNo), null);
            // The progress query must at least return a status before the queue is used.
            assertNotNull(progress.getJSONObject("data").getString("status"));
            // The issued card reaches the program only through the UCARD_CARD_APPLY_PROGRESS
            // queue. The message is sent again on every poll, with a 300 ms pause for it to be
            // consumed, until the user's card list is no longer empty.
            StandIn standIn = StandIn.start();
            await(() -> {
                standIn.send("UCARD_CARD_APPLY_PROGRESS", JSON.toJSONString(body("orderNo", orderNo)));
                Thread.sleep(300);
                return !post(API + "/card/list", "{}", token).getJSONArray("data").isEmpty();
            });
            JSONObject card = post(API + "/card/list", "{}", token).getJSONArray("data").getJSONObject(0);
            // A newly issued card has status -1. Activation answers 0, and the provider's
            // notification later sets it to 1.
            assertEquals("-1", card.getString("status"));
            // cardNo and cardId are stored before activation so that cardSingle() can poll the
            // card.
            cardNo = card.getString("cardNo");
            cardId = card.getLong("id");
            assertEquals("0", post(API + "/card/activate", body("cardNo", cardNo), null).getJSONObject("data").getString("status"));
            await(() -> "1".equals(cardSingle().getString("status")));
        }
    }

    private String upload() throws Exception {
        // The part is named file, as the handler binds it. Its bytes are just text built from
        // uniqueId.
        MockMultipartFile file = new MockMultipartFile("file", "passport.png", "image/png", ("passport of " + uniqueId).getBytes());
        // Sent as multipart, not as JSON. The answer's data field is the file id.
        String answer = mvc.perform(MockMvcRequestBuilders.fileUpload(API + "/upload/file").file(file)).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer).getString("data");
    }

    private JSONObject cardSingle() throws Exception {
        // Depends on cardId, which only card() sets, so it is usable only after card() has run.
        return post(API + "/card/single", body("id", cardId), null).getJSONObject("data");
    }

    private JSONObject transferRow(Long orderNo) throws Exception {
        // The user's transfer page is read again on every call, and the row is picked by orderNo.
        List<JSONObject> list = post(API + "/transfer/page", body("uniqueId", uniqueId), null).getJSONArray("list").toJavaList(JSONObject.class);
        return find(list, "orderNo", orderNo);
    }

    /**
     * Pairs alternate key and value. Keys must be Strings and the count must be even, or the cast
     * or pairs[i + 1] throws. JSONObject(true) keeps the insertion order.
     */
    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private static JSONObject find(List<?> rows, String name, Object value) {
        for (Object row : rows) {
            // String.valueOf(value) is compared with the field read as text, so 20003 matches
            // "20003" and a Long order number matches too. The first match wins.
            if (String.valueOf(value).equals(((JSONObject) row).getString(name))) {
                return (JSONObject) row;
            }
        }
        // When nothing matches, the test fails with the field, the value and every row listed.
        throw new AssertionError(name + " " + value + " not in " + rows);
    }
}
