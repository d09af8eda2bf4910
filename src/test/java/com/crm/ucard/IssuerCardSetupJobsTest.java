/*
 * Covers the set-up side of the card program through the app and back-office handlers: card types
 * and reference lists from the issuer, cardholder registration and KYC, and card applications.
 * Those applications pay their fee from a trading account, are approved, and then open at the
 * issuer or get their fee refunded. newCustomer saves a customer row, opens a funded trading
 * account and logs in, setting customer, login and token, which every other helper reads, so it
 * runs first in each flow. paidApplication chains newCustomer, register, a passing review and a
 * paid apply, then waits for the fee. Helpers here return raw envelopes rather than asserting
 * success, so tests can compare refusal messages.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.service.MqSendService;
import com.crm.stubs.MailService;
import com.crm.stubs.SiblingServices;
import com.crm.ucard.dao.repository.CustomInfoRepository;

import java.math.BigDecimal;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Card types, cardholders, KYC and reference data, and card applications with their fee
 * round trip, through the handlers, the finance service and the card issuer stand-in.
 */
public class IssuerCardSetupJobsTest extends JobTestBase {

    /** the issuer's physical card types: with a B2C and with a B2B holder */
    private static final int PHYSICAL = 111002;
    private static final int PHYSICAL_B2B = 111003;

    /**
     * Seeds customers directly in the store, and supplies the password of the customer with id 1.
     */
    @Autowired
    private CustomInfoRepository customInfoRepository;
    /**
     * Lets a test put an apply-progress message on the queue without waiting for the program to
     * send one.
     */
    @Autowired
    private MqSendService mqSendService;

    /** a customer of this run, signed in, with a trading account (login) */
    private CustomInfoTable customer;
    /**
     * Number of the trading account that paid applications take the fee from.
     */
    private long login;
    private String token;

    /**
     * Gives the customer a random nine-digit CId and an email derived from it. balance is parsed
     * as a BigDecimal for the new trading account; reductions sets how many free applications the
     * customer has, and null sets none.
     */
    private void newCustomer(String balance, Integer reductions) throws Exception {
        customer = new CustomInfoTable();
        customer.setCId(ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L));
        customer.setEmail("holder" + customer.getCId() + "@ucard.test");
        // Copies the stored password of customer 1, so that logging in with PASSWORD also works
        // for the new customer; that row must exist.
        customer.setPassword(customInfoRepository.getFirstById(1L).getPassword());
        customer.setFirstName("Card");
        customer.setLastName("Holder");
        customer.setCountry("US");
        customer.setLang("en");
        customer.setValid(1);
        customer.setCardApplyReduction(reductions);
        customInfoRepository.save(customer);
        login = SiblingServices.openAccount(customer.getId(), "MT5", new BigDecimal(balance));
        token = login(customer.getEmail(), PASSWORD);
    }

    /**
     * Same pairing as in the money tests, but without the ordered flag; an odd count or a
     * non-String key fails as it does there.
     */
    private JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private String upload(String name) throws Exception {
        // The file bytes are the text "image " plus the name; only the upload handler's answer
        // matters.
        MockMultipartFile file = new MockMultipartFile("file", name, "image/png", ("image " + name).getBytes());
        // Multipart goes through mvc directly with no session; the data field, which the form uses
        // as a photo URL, is returned.
        return JSON.parseObject(mvc.perform(MockMvcRequestBuilders.fileUpload("/wasabi/api/upload/file").file(file))
                .andReturn().getResponse().getContentAsString()).getString("data");
    }

    /** the cardholder form of the customer, with the ID document photos uploaded */
    private JSONObject holderForm(String country) throws Exception {
        // Every call uploads three fresh files, so each form carries its own photo URLs.
        return body("email", customer.getEmail(), "mobile", String.valueOf(customer.getCId()), "firstName", "Card",
                "lastName", "Holder", "country", country, "idType", "PASSPORT", "areaCode", "+1", "town", "New York",
                "postCode", "10001", "address", "1 Main St", "idFrontUrl", upload("front.png"),
                "idBackUrl", upload("back.png"), "idHoldUrl", upload("hold.png"));
    }

    /** registers the customer as a cardholder of the country; the cardholder as the app shows it */
    private JSONObject register(String country) throws Exception {
        assertEquals(200, (int) post("/wasabi/api/merchant/user/register", holderForm(country), token).getInteger("code"));
        return holder();
    }

    private JSONObject holder() throws Exception {
        return post("/wasabi/api/merchant/user/single", "{}", token).getJSONObject("data");
    }

    /** the back office's decision on the cardholder's newest review */
    private JSONObject review(String uniqueId, int status) throws Exception {
        // Takes row 0 of the cardholder's KYC page from the app, then submits the back office's
        // decision; status 2 passes and 3 rejects, as the tests use them.
        long id = post("/wasabi/api/merchant/kyc/page", body("uniqueId", uniqueId), token).getJSONArray("list").getJSONObject(0).getLong("id");
        return post("/wasabi/manager/merchant/kyc/manual/submit", body("id", id, "status", status, "cid", 9001, "approveDesc", "200"), managerToken());
    }

    /** applies for the card type, the fee taken from the customer's trading account */
    private JSONObject apply(String uniqueId, int cardTypeId) throws Exception {
        // discountType 1 pays the fee from login; discountType 2, used below, spends a free
        // application instead.
        return post("/wasabi/api/card/apply", body("uniqueId", uniqueId, "cardTypeId", cardTypeId, "discountType", 1,
                "platform", "MT5", "login", login), token);
    }

    /**
     * A new customer with USD 100, a cardholder of the country with a passed review, who has
     * applied for the physical card and paid its fee; the cardholder's unique id.
     */
    private String paidApplication(String country) throws Exception {
        // 100 in the account, against a fee that leaves 90 after payment.
        newCustomer("100", null);
        String uniqueId = register(country).getString("uniqueId");
        review(uniqueId, 2);
        assertEquals(200, (int) apply(uniqueId, PHYSICAL).getInteger("code"));
        // tradeStatus 2 marks the fee as taken; the payment is asynchronous, so the test waits for
        // it.
        await(() -> application(uniqueId).getInteger("tradeStatus") == 2);
        return uniqueId;
    }

    /** the customer's newest application */
    private JSONObject application(String uniqueId) throws Exception {
        return post("/wasabi/api/card/apply/page", body("uniqueId", uniqueId), token).getJSONArray("list").getJSONObject(0);
    }

    private JSONObject details(long id) throws Exception {
        return post("/wasabi/manager/card/apply/details", body("id", id), managerToken()).getJSONObject("data");
    }

    private BigDecimal accountBalance() throws Exception {
        // The customer's first and only trading account, the one newCustomer opened.
        return post("/wasabi/api/account/dropdown", "{}", token).getJSONArray("data").getJSONObject(0).getBigDecimal("balance");
    }

    /** approves the application with a card number, as the back office does */
    private void approve(long id, String prefix) throws Exception {
        // The card number is prefix plus CId, so it differs per customer, and two prefixes give
        // one customer two distinct numbers.
        JSONObject approve = body("id", id, "approveStatus", 2, "cardNumber", prefix + customer.getCId(), "cid", 9001);
        assertEquals(200, (int) post("/wasabi/manager/card/apply/approve", approve, managerToken()).getInteger("code"));
    }

    private static boolean hasRow(JSONArray rows, String name, Object value) {
        // Compares through String.valueOf, so the int 111003 matches a "111003" field; a null
        // value becomes the text "null" and then matches only a field holding that text.
        return rows.toJavaList(JSONObject.class).stream().anyMatch(row -> String.valueOf(value).equals(row.getString(name)));
    }

    @Test
    public void cardTypesCountriesAndOccupationsComeFromTheIssuer() throws Exception {
        String manager = managerToken();
        // Pulls the issuer's card types into the back office before they are listed.
        assertEquals(200, (int) post("/wasabi/manager/card/types", "{}", manager).getInteger("code"));
        JSONArray types = post("/wasabi/manager/card/types/page", body("cardCategory", 2), manager).getJSONArray("list");
        assertEquals(3, types.size());
        assertTrue(hasRow(types, "cardTypeId", PHYSICAL_B2B));
        // the app lists the enabled ones: the issuer's physical cards
        JSONArray enabled = post("/wasabi/api/card/types/page", "{}", login(EMAIL, PASSWORD)).getJSONArray("list");
        // The app lists only enabled types: 111002 appears and 111001 does not.
        assertTrue(hasRow(enabled, "cardTypeId", PHYSICAL) && !hasRow(enabled, "cardTypeId", 111001));
        assertTrue(hasRow(post("/wasabi/api/card/types/list", "{}", login(EMAIL, PASSWORD)).getJSONArray("data"), "cardTypeId", PHYSICAL));

        assertTrue(hasRow(post("/wasabi/api/card/country", "{}", login(EMAIL, PASSWORD)).getJSONArray("data"), "standardCode", "USA"));
        assertTrue(hasRow(post("/wasabi/manager/card/country", "{}", manager).getJSONArray("data"), "code", "US-NY"));
        JSONArray occupations = post("/wasabi/api/card/occupation/list", "{}", login(EMAIL, PASSWORD)).getJSONArray("data");
        assertTrue(hasRow(occupations, "occupationCode", "15-1252") && hasRow(occupations, "description", "Software Developers"));
        assertTrue(hasRow(post("/wasabi/manager/card/occupation/list", "{}", manager).getJSONArray("data"), "occupationCode", "00-0001"));
        // The ID-type config for US is read without a session.
        JSONObject idTypes = post("/wasabi/api/card/id/type/config/list", body("code", "US"), null).getJSONArray("list").getJSONObject(0);
        assertTrue(idTypes.getString("idType").contains("PASSPORT"));
    }

    @Test
    public void cardTypeConfigKeepsWithinTheIssuerLimits() throws Exception {
        String manager = managerToken();
        // nextInt(1000, 2000) with movePointLeft(2) gives 10.00 to 19.99; a random fee keeps an
        // earlier run's stored value from passing the check.
        BigDecimal fee = new BigDecimal(ThreadLocalRandom.current().nextInt(1000, 2000)).movePointLeft(2);
        JSONObject update = body("cardTypeId", PHYSICAL, "cardFee", fee);
        assertEquals(200, (int) post("/wasabi/manager/card/type/config/update", update, manager).getInteger("code"));
        JSONArray types = post("/wasabi/manager/card/types/page", body("cardCategory", 2), manager).getJSONArray("list");
        JSONObject physical = types.toJavaList(JSONObject.class).stream().filter(t -> t.getIntValue("cardTypeId") == PHYSICAL).findFirst().get();
        assertEquals(0, fee.compareTo(physical.getBigDecimal("cardFee")));
        // an update of another field leaves the card fee as it was
        assertEquals(200, (int) post("/wasabi/manager/card/type/config/update", body("cardTypeId", PHYSICAL, "originalCardFee", "30"), manager).getInteger("code"));
        types = post("/wasabi/manager/card/types/page", body("cardCategory", 2), manager).getJSONArray("list");
        assertTrue(types.toJavaList(JSONObject.class).stream().anyMatch(t -> t.getIntValue("cardTypeId") == PHYSICAL && fee.compareTo(t.getBigDecimal("cardFee")) == 0));

        // An unknown card type id answers "Not found".
        assertEquals("Not found", post("/wasabi/manager/card/type/config/update", body("cardTypeId", 999), manager).getString("msg"));
        // The next two updates break the decimal-place rule and the issuer's minimum recharge, and
        // each is refused with its own message.
        assertEquals("cardFee小数位数不能超过2位", post("/wasabi/manager/card/type/config/update",
                body("cardTypeId", PHYSICAL, "cardFee", "1.234"), manager).getString("msg"));
        assertEquals("充值最小额度不能小于三方充值的最小额度", post("/wasabi/manager/card/type/config/update",
                body("cardTypeId", PHYSICAL, "rechargeMinQuota", "0.5"), manager).getString("msg"));
    }

    @Test
    public void cardholderIsRegisteredUpdatedAndListed() throws Exception {
        newCustomer("100", 1);
        JSONObject form = holderForm("US");
        assertEquals(200, (int) post("/wasabi/api/merchant/user/register", form, token).getInteger("code"));
        JSONObject holder = holder();
        // A new registration waits at approveStatus 1 until the review decides.
        assertEquals(1, (int) holder.getInteger("approveStatus"));
        // The form's town is stored and shown as mailingTown.
        assertEquals("New York", holder.getString("mailingTown"));
        // Registering the same customer twice is refused.
        assertEquals("用户已注册", post("/wasabi/api/merchant/user/register", form, token).getString("msg"));

        String uniqueId = holder.getString("uniqueId");
        // An update needs the uniqueId in the form; the changed town shows up in the back-office
        // page below.
        form.put("uniqueId", uniqueId);
        form.put("town", "Brooklyn");
        assertEquals(200, (int) post("/wasabi/api/merchant/user/update", form, token).getInteger("code"));
        post("/wasabi/api/merchant/user/address/update", body("uniqueId", uniqueId, "mailingAddress", "2 Side St"), token);
        String manager = managerToken();
        // Sets a recharge fee rate of 1.5 for this cardholder, read back from the back-office
        // page.
        post("/wasabi/manager/merchant/user/rate/config", body("uniqueId", uniqueId, "cardRechargeFeeRate", "1.5"), manager);
        JSONObject listed = post("/wasabi/manager/merchant/user/page", body("uniqueId", uniqueId), manager).getJSONArray("list").getJSONObject(0);
        assertEquals("Brooklyn", listed.getString("mailingTown"));
        assertEquals("2 Side St", listed.getString("mailingAddress"));
        assertEquals(0, new BigDecimal("1.5").compareTo(listed.getBigDecimal("cardRechargeFeeRate")));

        // The free-application count equals the 1 given to newCustomer.
        assertEquals(1, (int) post("/wasabi/api/apply/reduction/num", "{}", token).getInteger("data"));
        JSONObject account = post("/wasabi/api/account/dropdown", "{}", token).getJSONArray("data").getJSONObject(0);
        assertEquals(login, (long) account.getLong("login"));
        // the wallet is the cardholder's account once the review has passed
        assertEquals(0, post("/wasabi/api/card/account/dropdown", "{}", token).getJSONArray("data").size());
        review(uniqueId, 2);
        // After the review passes, the card account dropdown holds one entry of type "2".
        assertEquals("2", post("/wasabi/api/card/account/dropdown", "{}", token).getJSONArray("data").getJSONObject(0).getString("type"));
        assertEquals(1, post("/wasabi/manager/card/account/dropdown", body("cid", customer.getCId()), manager).getJSONArray("data").size());
        assertTrue(hasRow(post("/wasabi/manager/card/query/user/list", "{}", manager).getJSONArray("data"), "uniqueId", uniqueId));
    }

    @Test
    public void registrationRefusesWhatTheRulesForbid() throws Exception {
        newCustomer("0", null);
        JSONObject form = holderForm("US");
        form.put("idType", "RESIDENCE_PERMIT");
        // RESIDENCE_PERMIT is refused for US, while PASSPORT is accepted.
        assertEquals("This ID type is not accepted", post("/wasabi/api/merchant/user/register", form, token).getString("msg"));
        form.put("idType", "PASSPORT");
        form.put("firstName", "Bartholomew Maximilian");
        // This longer first name is refused with the generic parameter message.
        assertEquals("Invalid parameters", post("/wasabi/api/merchant/user/register", form, token).getString("msg"));
        form.put("firstName", "Card");
        assertEquals(200, (int) post("/wasabi/api/merchant/user/register", form, token).getInteger("code"));

        String email = customer.getEmail();
        // A second customer registering with the first one's email is refused.
        newCustomer("0", null);
        form.put("email", email);
        assertEquals("邮箱已注册", post("/wasabi/api/merchant/user/register", form, token).getString("msg"));
    }

    @Test
    public void kycLinkAndReviewPassTheCardholder() throws Exception {
        newCustomer("0", null);
        JSONObject holder = register("US");
        String uniqueId = holder.getString("uniqueId");
        JSONObject link = body("cardId", holder.getLong("id"));
        // The KYC web link contains /kyc/websdk/.
        String url = post("/wasabi/api/getWebsdkLink", link, token).getString("data");
        assertTrue(url.contains("/kyc/websdk/"));
        // one link a cardholder, also where the web asks for it
        assertEquals(url, post("/wasabi/manager/getWebsdkLink", link, token).getString("data"));

        String manager = managerToken();
        JSONObject kyc = post("/wasabi/manager/merchant/kyc/page", body("uniqueId", uniqueId), manager).getJSONArray("list").getJSONObject(0);
        // The new cardholder's KYC row starts at status 1.
        assertEquals(1, (int) kyc.getInteger("status"));
        JSONObject single = post("/wasabi/manager/kyc/status/single", body("id", kyc.getLong("id")), manager).getJSONObject("data");
        // Three files, one for each photo holderForm uploaded; the card name joins first and last
        // name.
        assertEquals(3, single.getJSONArray("cardFiles").size());
        assertEquals("Card Holder", single.getString("cardName"));
        // A manual photo request leads to the USER_UPLOAD_PHOTO mail.
        post("/wasabi/manager/card/photo/manually", body("id", holder.getLong("id"), "cid", 9001), manager);
        await(() -> MailService.lastMail(customer.getEmail(), "USER_UPLOAD_PHOTO_EN") != null);

        assertEquals(200, (int) review(uniqueId, 2).getInteger("code"));
        assertEquals(2, (int) holder().getInteger("approveStatus"));
        await(() -> MailService.lastMail(customer.getEmail(), "USER_INFO_REVIEW_SUCCESS_EN") != null);
        // Once the review has passed, a link request answers the manual-approval message instead
        // of a URL.
        assertEquals("已手动审核成功", post("/wasabi/api/getWebsdkLink", link, token).getString("msg"));
    }

    @Test
    public void cardApplicationPaysTheFeeAndOpensTheCardAtTheIssuer() throws Exception {
        String uniqueId = paidApplication("US");
        // 100 − fee = 90, so this card type's fee is 10.
        assertEquals(0, new BigDecimal("90").compareTo(accountBalance()));
        // The newest operation-log row records the application under the customer's CId.
        JSONObject logged = post("/ucard/operate/manager/page", "{}", managerToken()).getJSONArray("list").getJSONObject(0);
        assertEquals(uniqueId, logged.getString("uniqueId"));
        assertEquals(customer.getCId(), logged.getLong("operateUser"));
        // While an application exists, a second one for the same type is refused.
        assertEquals("已存在开卡申请记录", apply(uniqueId, PHYSICAL).getString("msg"));

        JSONObject listed = post("/wasabi/manager/card/apply/page", body("uniqueId", uniqueId), managerToken()).getJSONArray("list").getJSONObject(0);
        assertEquals(1, (int) listed.getInteger("approveStatus"));
        long id = listed.getLong("id");
        approve(id, "4532710");
        // Right after approval the holder is wait_audit, until the issuer decides.
        assertEquals("wait_audit", details(id).getString("holderStatus"));
        // the issuer passes the holder and says so; the program looks again later, here at once
        await(() -> "pass_audit".equals(details(id).getString("holderStatus")));
        mqSendService.send("WASABICARD_CARD_APPLY_PROGRESS", details(id));
        // The queued progress message takes the application to success.
        await(() -> "success".equals(details(id).getString("status")));

        JSONObject progress = post("/wasabi/manager/card/apply/progress", body("id", id), managerToken()).getJSONObject("data");
        // The issuer's card number reaches the progress view, the app details and the back-office
        // card page, and the new card is unactivate.
        String cardNo = progress.getString("cardNo");
        assertNotNull(cardNo);
        assertEquals(cardNo, post("/wasabi/api/card/apply/details", body("id", id), token).getJSONObject("data").getString("cardNo"));
        JSONObject card = post("/wasabi/manager/card/page", body("uniqueId", uniqueId), managerToken()).getJSONArray("list").getJSONObject(0);
        assertEquals(cardNo, card.getString("cardNo"));
        assertEquals("unactivate", card.getString("status"));
        await(() -> MailService.lastMail(customer.getEmail(), "OPEN_CARD_SUCCESS_EN") != null);
    }

    @Test
    public void applicationNeedsAPassedReviewAndTheFee() throws Exception {
        // Five in the account is below the fee, and one free application is available.
        newCustomer("5", 1);
        String uniqueId = register("US").getString("uniqueId");
        // Applying before any review passes is refused.
        assertEquals("kyc审核未完成，请等待kyc审核通过", apply(uniqueId, PHYSICAL).getString("msg"));
        assertEquals(200, (int) review(uniqueId, 3).getInteger("code"));
        await(() -> MailService.lastMail(customer.getEmail(), "USER_INFO_REVIEW_FAIL_EN") != null);
        // A second decision on the already-decided review is refused.
        assertEquals("用户已认证", review(uniqueId, 2).getString("msg"));
        assertEquals("kyc审核未完成，请等待kyc审核通过", apply(uniqueId, PHYSICAL).getString("msg"));

        // corrected details go to a new review
        JSONObject form = holderForm("US");
        form.put("uniqueId", uniqueId);
        post("/wasabi/api/merchant/user/update", form, token);
        assertEquals(200, (int) review(uniqueId, 2).getInteger("code"));
        // After the corrected review passes, the paid application fails for lack of funds.
        assertEquals("账户余额不足", apply(uniqueId, PHYSICAL).getString("msg"));

        // a free application instead: one the customer was given
        JSONObject free = body("uniqueId", uniqueId, "cardTypeId", PHYSICAL, "discountType", 2);
        assertEquals(200, (int) post("/wasabi/api/card/apply", free, token).getInteger("code"));
        // A free application needs no payment, so tradeStatus is 2 at once with no wait.
        assertEquals(2, (int) application(uniqueId).getInteger("tradeStatus"));
        assertEquals(0, (int) post("/wasabi/api/apply/reduction/num", "{}", token).getInteger("data"));
        free.put("cardTypeId", PHYSICAL_B2B);
        // The only free application is spent, so another one is refused.
        assertEquals("开卡减免次数不足", post("/wasabi/api/card/apply", free, token).getString("msg"));

        // the back office turns it down: the customer has the free application back
        JSONObject reject = body("id", application(uniqueId).getLong("id"), "approveStatus", 3, "approveDesc", "201", "cid", 9001);
        assertEquals(200, (int) post("/wasabi/manager/card/apply/approve", reject, managerToken()).getInteger("code"));
        assertEquals("fail", application(uniqueId).getString("status"));
        // The rejected application returns the free application: the count is back to 1.
        assertEquals(1, (int) post("/wasabi/api/apply/reduction/num", "{}", token).getInteger("data"));
        await(() -> MailService.lastMail(customer.getEmail(), "OPEN_CARD_FAIL_EN") != null);
    }

    @Test
    public void rejectedHolderRefundsTheFeeAndTheNextApplicationReusesTheHolder() throws Exception {
        // a region the card type does not serve: the issuer rejects the holder
        String uniqueId = paidApplication("FR");
        // The issuer's rejection of the holder marks the application failed and refunds the fee,
        // so the account is back at 100.
        long first = application(uniqueId).getLong("id");
        approve(first, "4532710");
        await(() -> "reject".equals(details(first).getString("holderStatus")));
        JSONObject failed = post("/wasabi/manager/card/apply/progress", body("id", first), managerToken()).getJSONObject("data");
        assertEquals("fail", failed.getString("status"));
        await(() -> new BigDecimal("100").compareTo(accountBalance()) == 0);
        await(() -> details(first).getInteger("tradeStatus") == 2);
        // polled again, a failed application is not refunded again
        post("/wasabi/manager/card/apply/progress", body("id", first), managerToken());
        // Gives any second refund time to land before the balance is checked again.
        Thread.sleep(500);
        assertEquals(0, new BigDecimal("100").compareTo(accountBalance()));

        // Moves the cardholder to US, a region the card type serves, before the next application.
        JSONObject form = holderForm("US");
        form.put("uniqueId", uniqueId);
        post("/wasabi/api/merchant/user/update", form, token);
        assertEquals(200, (int) apply(uniqueId, PHYSICAL).getInteger("code"));
        await(() -> application(uniqueId).getInteger("tradeStatus") == 2);
        long second = application(uniqueId).getLong("id");
        // A different prefix gives the second card a number unlike the first one's.
        approve(second, "4532711");
        // the holder is the one the issuer already has, and its review reaches this application
        assertEquals(details(first).getString("holderId"), details(second).getString("holderId"));
        await(() -> "pass_audit".equals(details(second).getString("holderStatus")));
        // The first application keeps reject, while the shared holder passes for the second one.
        assertEquals("reject", details(first).getString("holderStatus"));
        post("/wasabi/manager/card/apply/progress", body("id", second), managerToken());
        await(() -> "success".equals(details(second).getString("status")));
        assertNotNull(details(second).getString("cardNo"));
    }
}
