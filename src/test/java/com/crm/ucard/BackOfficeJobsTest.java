/*
 * Integration tests that drive back-office and app endpoints over HTTP through post from
 * JobTestBase. Back-office calls use a manager session from managerToken, and app calls use a null
 * session. Rows that exports and lookups must find are written straight through the repositories.
 * Every identifier, email, code and number is built from run, and JUnit makes a new instance per
 * test, so each test has its own run. Several tests round-trip a record: created in the back
 * office, read through the app, changed, then deleted and checked gone.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.ucard.Card3dsTransactionTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardApplyTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardKycStatusTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardRechargeOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardTransacOrderTable;
import com.crm.rely.backend.core.pojo.table.ucard.CardWithdrawTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardCardTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletRecordTable;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.stubs.SiblingServices;
import com.crm.ucard.dao.repository.Card3dsTransactionRepository;
import com.crm.ucard.dao.repository.CardApplyRepository;
import com.crm.ucard.dao.repository.CardKycStatusRepository;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.CardRechargeOrderRepository;
import com.crm.ucard.dao.repository.CardTransacOrderRepository;
import com.crm.ucard.dao.repository.CardWithdrawRepository;
import com.crm.ucard.dao.repository.CustomInfoRepository;
import com.crm.ucard.dao.repository.UcardCardRepository;
import com.crm.ucard.dao.repository.UcardWalletRecordRepository;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Card permissions, the back-office exports, app content, files, ID types,
 * card numbers, the operation log and refusal reasons.
 */
public class BackOfficeJobsTest extends JobTestBase {

    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
    @Autowired
    private CardKycStatusRepository kycStatusRepository;
    @Autowired
    private CardApplyRepository applyRepository;
    @Autowired
    private UcardCardRepository cardRepository;
    @Autowired
    private CardTransacOrderRepository transacOrderRepository;
    @Autowired
    private UcardWalletRecordRepository walletRecordRepository;
    @Autowired
    private CardRechargeOrderRepository rechargeOrderRepository;
    @Autowired
    private CardWithdrawRepository withdrawRepository;
    @Autowired
    private Card3dsTransactionRepository threeDsRepository;
    @Autowired
    private CustomInfoRepository customInfoRepository;

    /** a number of this run, for rows no other run has */
    private final long run = ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L);

    /**
     * Builds {"page":{"current":1,"row":row}}, the first page of the given size.
     */
    private static JSONObject page(int row) {
        return new JSONObject().fluentPut("page", new JSONObject().fluentPut("current", 1).fluentPut("row", row));
    }

    /** the row whose field has the value, or null */
    private static JSONObject find(JSONArray rows, String name, Object value) {
        // Values are compared as strings, so a Long id matches the same number read as text. A
        // null list gives null rather than failing.
        return rows == null ? null : (JSONObject) rows.stream()
                .filter(row -> String.valueOf(value).equals(((JSONObject) row).getString(name))).findFirst().orElse(null);
    }

    private static boolean has(JSONArray rows, String name, Object value) {
        return find(rows, name, value) != null;
    }

    /** a customer of their own with these details, signed in; the session */
    private String customer(long cId, String email, String country, String state, String city) throws Exception {
        // Creates a customer row directly, then signs in through login, so every call needs an
        // email no other customer has.
        CustomInfoTable customer = new CustomInfoTable();
        customer.setCId(cId);
        customer.setEmail(email);
        // The password is borrowed from customer 1, so login with PASSWORD works only if PASSWORD
        // is customer 1's password.
        customer.setPassword(customInfoRepository.getFirstById(1L).getPassword());
        // The phone is 1555 followed by cId; for run*10+1 that is 1555, run, 1, which the phone
        // rule in the rule test matches.
        customer.setPhone("1555" + cId);
        customer.setCountry(country);
        customer.setState(state);
        customer.setCity(city);
        customer.setLang("en");
        customer.setValid(1);
        customInfoRepository.save(customer);
        return login(email, PASSWORD);
    }

    private String customer(long cId, String email, String country) throws Exception {
        // No state or city rule in these tests names Nowhere or Testville, so customers made here
        // match only by cid, email, phone or country.
        return customer(cId, email, country, "Nowhere", "Testville");
    }

    /** adds the rule in the back office and enables it; its id */
    private long enabledRule(JSONObject rule, String manager) throws Exception {
        // The new rule is taken as the first row of a one-row page, so this relies on the newest
        // rule being listed first.
        assertEquals(200, (int) post("/ucard/permission/manager/add", rule, manager).getInteger("code"));
        long id = post("/ucard/permission/manager/page", page(1), manager).getJSONArray("list").getJSONObject(0).getLongValue("id");
        // Rules are added disabled, and enabling them is a separate update.
        post("/ucard/permission/manager/update", new JSONObject().fluentPut("id", id).fluentPut("enableStatus", 1), manager);
        return id;
    }

    private boolean permitted(String session) throws Exception {
        // data is unboxed from a Boolean, so an answer without data throws here instead of reading
        // as false.
        return post("/wasabi/api/card/permission/verify", "{}", session).getBoolean("data");
    }

    // ---- permissions ----

    @Test
    public void permissionRuleLetsMatchingCustomersIn() throws Exception {
        String manager = managerToken();
        // The cid pattern is run plus exactly one digit: with run 123456789, run*10+1 is
        // 1234567891 and matches. Country codes are listed comma-and-space separated.
        JSONObject rule = new JSONObject().fluentPut("cidRegexp", "^" + run + "\\d$").fluentPut("emailRegexp", ".+@permit\\.test")
                .fluentPut("countryCodes", "ZZ, YY");
        assertEquals(200, (int) post("/ucard/permission/manager/add", rule, manager).getInteger("code"));
        JSONObject saved = post("/ucard/permission/manager/page", page(10), manager).getJSONArray("list").getJSONObject(0);
        assertEquals("^" + run + "\\d$", saved.getString("cidRegexp"));
        long id = saved.getLongValue("id");

        String member = customer(run * 10 + 1, "m" + run + "@permit.test", "YY");
        // The rule starts disabled, so the matching member is refused until the update enables it.
        assertFalse(permitted(member));
        post("/ucard/permission/manager/update", new JSONObject().fluentPut("id", id).fluentPut("enableStatus", 1), manager);
        assertTrue(permitted(member));
        // every field of the rule must match: another country or another address is let in by no rule
        assertFalse(permitted(customer(run * 10 + 2, "c" + run + "@permit.test", "US")));
        assertFalse(permitted(customer(run * 10 + 3, "m" + run + "@other.test", "ZZ")));

        // Deleting the rule takes away the permission it granted.
        post("/ucard/permission/manager/delete", new JSONObject().fluentPut("id", id), manager);
        assertFalse(permitted(member));
    }

    @Test
    public void phoneStateAndCityRulesDecideForSignedInCustomers() throws Exception {
        String manager = managerToken();
        // Each rule sets one field only, and a customer matching that one field is let in.
        long phone = enabledRule(new JSONObject().fluentPut("phoneRegexp", "^1555" + run + "1$"), manager);
        long state = enabledRule(new JSONObject().fluentPut("stateEnNames", "Upstate" + run), manager);
        // The city list holds two names, and the third customer matches the second one.
        long city = enabledRule(new JSONObject().fluentPut("cityEnNames", "Lakeside" + run + ", Hillside" + run), manager);

        assertTrue(permitted(customer(run * 10 + 1, "p" + run + "@rules.test", "US")));
        assertTrue(permitted(customer(run * 10 + 2, "s" + run + "@rules.test", "US", "Upstate" + run, "Testville")));
        assertTrue(permitted(customer(run * 10 + 3, "c" + run + "@rules.test", "US", "Nowhere", "Hillside" + run)));
        // The fourth customer has the default state and city and a phone ending in 4, so no rule
        // matches.
        assertFalse(permitted(customer(run * 10 + 4, "n" + run + "@rules.test", "US")));

        for (long id : new long[]{phone, state, city}) {
            post("/ucard/permission/manager/delete", new JSONObject().fluentPut("id", id), manager);
        }
    }

    @Test
    public void permissionRulesAreChecked() throws Exception {
        String manager = managerToken();
        // A rule with no fields at all is refused with code 500.
        assertEquals(500, (int) post("/ucard/permission/manager/add", "{}", manager).getInteger("code"));
        // The phone pattern has an unclosed group and class, so it cannot compile and the add
        // answers with the pattern message.
        JSONObject badRegexp = post("/ucard/permission/manager/add", new JSONObject().fluentPut("phoneRegexp", "([0-9"), manager);
        assertEquals("手机号码正则表达式格式不正确", badRegexp.getString("msg"));
        // An update for a rule id that does not exist answers Not found.
        JSONObject unknown = post("/ucard/permission/manager/update", new JSONObject().fluentPut("id", -run).fluentPut("enableStatus", 1), manager);
        assertEquals("Not found", unknown.getString("msg"));
        // An unknown session token is refused with 500 rather than answered with false.
        assertEquals(500, (int) post("/wasabi/api/card/permission/verify", "{}", "no-session").getInteger("code"));
    }

    // ---- exports and operation log ----

    @Test
    public void exportsListEveryMatchingRow() throws Exception {
        // Saves one merchant user and one row in each exported table, all tied to its uniqueId or
        // to numbers built from run, so each export can be checked for exactly these rows.
        CardMerchantUserTable user = new CardMerchantUserTable();
        user.setCId(run);
        user.setUniqueId(UUIDUtil.getUUID());
        user.setEmail("export" + run + "@ucard.test");
        merchantUserRepository.save(user);
        String uniqueId = user.getUniqueId();
        CardKycStatusTable kyc = new CardKycStatusTable();
        kyc.setUniqueId(uniqueId);
        kyc.setStatus(2);
        kycStatusRepository.save(kyc);
        CardApplyTable apply = new CardApplyTable();
        apply.setUniqueId(uniqueId);
        apply.setMerchantOrderNo("EXA" + run);
        apply.setAddTime(new Date());
        applyRepository.save(apply);
        UcardCardTable card = new UcardCardTable();
        card.setUniqueId(uniqueId);
        card.setCardNo("EXC" + run);
        cardRepository.save(card);
        CardTransacOrderTable transac = new CardTransacOrderTable();
        transac.setCardNo(card.getCardNo());
        transac.setTradeNo("EXT" + run);
        transac.setAddTime(new Date());
        transacOrderRepository.save(transac);
        UcardWalletRecordTable record = new UcardWalletRecordTable();
        record.setCId(run);
        record.setSerial("EXW" + run);
        record.setAmount(BigDecimal.TEN);
        record.setAddTime(new Date());
        walletRecordRepository.save(record);
        CardRechargeOrderTable recharge = new CardRechargeOrderTable();
        recharge.setMerchantOrderNo("EXR" + run);
        recharge.setAddTime(new Date());
        rechargeOrderRepository.save(recharge);
        CardWithdrawTable withdraw = new CardWithdrawTable();
        withdraw.setUniqueId(uniqueId);
        withdraw.setMerchantOrderNo("EXD" + run);
        withdraw.setAddTime(new Date());
        withdrawRepository.save(withdraw);
        Card3dsTransactionTable threeDs = new Card3dsTransactionTable();
        threeDs.setUniqueId(uniqueId);
        threeDs.setValue("EX3" + run);
        threeDs.setAddTime(new Date());
        threeDsRepository.save(threeDs);

        String manager = managerToken();
        JSONObject byUser = new JSONObject().fluentPut("uniqueId", uniqueId);
        // the end date is a whole day: today's rows are in an export that ends today
        JSONObject byDay = new JSONObject().fluentPut("endDate", today()).fluentPut("cid", run).fluentPut("uniqueId", uniqueId);
        // Exports answer with their rows under data, not under list as the page endpoints do.
        assertEquals(user.getEmail(), post("/wasabi/manager/merchant/user/list/export", byUser, manager).getJSONArray("data").getJSONObject(0).getString("email"));
        assertEquals(2, (int) post("/wasabi/manager/merchant/kyc/list/export", byUser, manager).getJSONArray("data").getJSONObject(0).getInteger("status"));
        assertTrue(has(post("/wasabi/manager/card/apply/list/export", byDay, manager).getJSONArray("data"), "merchantOrderNo", apply.getMerchantOrderNo()));
        assertTrue(has(post("/wasabi/manager/card/list/export", byUser, manager).getJSONArray("data"), "cardNo", card.getCardNo()));
        // The trade and 3DS exports are asked with no filter, so the row is searched for among all
        // of them.
        assertTrue(has(post("/wasabi/manager/card/transac/record/export", "{}", manager).getJSONArray("data"), "tradeNo", transac.getTradeNo()));
        JSONArray records = post("/wasabi/manager/card/wallet/record/export", byDay, manager).getJSONArray("data");
        // Exactly one wallet record is expected, since only the record saved above carries run as
        // its cId.
        assertEquals(1, records.size());
        assertEquals("EXW" + run, records.getJSONObject(0).getString("serial"));
        assertTrue(has(post("/wasabi/manager/card/recharge/list/export", byDay, manager).getJSONArray("data"), "merchantOrderNo", recharge.getMerchantOrderNo()));
        assertEquals(withdraw.getMerchantOrderNo(), post("/wasabi/manager/card/withdraw/list/export", byDay, manager).getJSONArray("data").getJSONObject(0).getString("merchantOrderNo"));
        assertTrue(has(post("/wasabi/manager/card/3ds/transaction/list/export", "{}", manager).getJSONArray("data"), "value", threeDs.getValue()));
        // yesterday's end leaves today's rows out
        byDay.put("endDate", today() - 24 * 60 * 60 * 1000L);
        assertEquals(0, post("/wasabi/manager/card/wallet/record/export", byDay, manager).getJSONArray("data").size());
    }

    @Test
    public void operationLogPagesAndExports() throws Exception {
        // the back office registers a cardholder and passes its review: the decision is logged
        String manager = managerToken();
        // The holder is registered with operateUser 9001 and reviewed with cid 9001, so the logged
        // entries carry that user.
        String email = "logged" + run + "@ucard.test";
        JSONObject holder = new JSONObject().fluentPut("customId", run).fluentPut("email", email).fluentPut("mobile", "1555" + run)
                .fluentPut("firstName", "Log").fluentPut("lastName", "Holder").fluentPut("country", "US").fluentPut("idType", "PASSPORT")
                .fluentPut("operateUser", 9001);
        assertEquals(200, (int) post("/wasabi/manager/merchant/user/register", holder, manager).getInteger("code"));
        // The uniqueId is read back by email from the user page, not from the registration answer.
        String uniqueId = post("/wasabi/manager/merchant/user/page", new JSONObject().fluentPut("email", email), manager)
                .getJSONArray("list").getJSONObject(0).getString("uniqueId");
        long kycId = post("/wasabi/manager/merchant/kyc/page", new JSONObject().fluentPut("uniqueId", uniqueId), manager)
                .getJSONArray("list").getJSONObject(0).getLongValue("id");
        JSONObject review = new JSONObject().fluentPut("id", kycId).fluentPut("status", 2).fluentPut("cid", 9001);
        assertEquals(200, (int) post("/wasabi/manager/merchant/kyc/manual/submit", review, manager).getInteger("code"));

        JSONObject page = post("/ucard/operate/manager/page", page(5), manager);
        // The register and the review entries are both expected, hence a total of at least 2.
        assertTrue(page.getJSONObject("pager").getIntValue("total") >= 2);
        // find takes the first row for this holder among the five on the first page, and that row
        // is expected to carry operate type 4.
        JSONObject logged = find(page.getJSONArray("list"), "uniqueId", uniqueId);
        assertEquals(4, (int) logged.getInteger("operateType"));
        assertEquals(9001L, (long) logged.getLong("operateUser"));
        assertEquals("success", logged.getString("status"));
        // The export ending today is expected to include the entry.
        assertTrue(has(post("/ucard/operate/manager/record/export", new JSONObject().fluentPut("endDate", today()), manager).getJSONArray("data"),
                "uniqueId", uniqueId));
    }

    // ---- app content ----

    @Test
    public void appVersionsFromTheBackOfficeReachTheApp() throws Exception {
        String manager = managerToken();
        // The equipment type is unique to the run, so the app lookup and the page see only this
        // version.
        String equipment = "device" + run;
        JSONObject version = new JSONObject().fluentPut("equipmentType", equipment).fluentPut("version", "2.0.0")
                .fluentPut("downloadUrl", "https://download.ucard.test/" + run).fluentPut("forceUpdate", true);
        post("/ucard/app/manager/version/add", version, manager);
        JSONObject detail = new JSONObject().fluentPut("equipmentType", equipment);
        JSONObject latest = post("/wasabi/api/card/app/version/detail", detail, null).getJSONObject("data");
        assertEquals("2.0.0", latest.getString("version"));

        // fluentPut changes version in place: it now carries the saved id and 2.0.1, and later the
        // id -run for the unknown-id check.
        post("/ucard/app/manager/version/update", version.fluentPut("id", latest.getLong("id")).fluentPut("version", "2.0.1"), manager);
        JSONObject listed = post("/ucard/app/manager/version/page", detail, manager);
        assertEquals(1, listed.getJSONArray("list").size());
        assertEquals("2.0.1", listed.getJSONArray("list").getJSONObject(0).getString("version"));
        assertEquals("Not found", post("/ucard/app/manager/version/update", version.fluentPut("id", -run), manager).getString("msg"));

        post("/ucard/app/manager/version/delete", new JSONObject().fluentPut("ids", Arrays.asList(latest.getLong("id"))), manager);
        // After deletion the app lookup answers with no data at all.
        assertNull(post("/wasabi/api/card/app/version/detail", detail, null).get("data"));
    }

    @Test
    public void commonProblemsAndTheirTypes() throws Exception {
        String manager = managerToken();
        String language = "l" + run;
        JSONObject type = new JSONObject().fluentPut("language", language).fluentPut("type", "Cards");
        assertEquals(200, (int) post("/ucard/app/manager/common/problem/type/add", type, manager).getInteger("code"));
        // Adding the same type for the same language a second time is refused with that message.
        assertEquals("该语言已存在该问题类型", post("/ucard/app/manager/common/problem/type/add", type, manager).getString("msg"));
        JSONArray types = post("/wasabi/api/card/app/common/problem/type/dropdown", new JSONObject().fluentPut("language", language), null).getJSONArray("data");
        assertEquals(1, types.size());
        long typeId = types.getJSONObject(0).getLongValue("id");
        // The type JSON is reused, now carrying the id and the name Wallet.
        post("/ucard/app/manager/common/problem/type/update", type.fluentPut("id", typeId).fluentPut("type", "Wallet"), manager);
        assertEquals("Wallet", post("/ucard/app/manager/common/problem/type/page", new JSONObject().fluentPut("language", language), manager)
                .getJSONArray("list").getJSONObject(0).getString("type"));

        // The problem refers to its type by name, Wallet, the name the type was renamed to.
        JSONObject problem = new JSONObject().fluentPut("language", language).fluentPut("type", "Wallet")
                .fluentPut("question", "Where is my money?").fluentPut("answer", "In the wallet.");
        post("/ucard/app/manager/common/problem/add", problem, manager);
        JSONObject filter = new JSONObject().fluentPut("language", language).fluentPut("type", "Wallet");
        JSONObject asked = post("/wasabi/api/card/app/common/problem/page", filter, null).getJSONArray("list").getJSONObject(0);
        assertEquals("In the wallet.", asked.getString("answer"));
        post("/ucard/app/manager/common/problem/update", problem.fluentPut("id", asked.getLong("id")).fluentPut("answer", "On the card."), manager);
        assertEquals("On the card.", post("/ucard/app/manager/common/problem/page", filter, manager).getJSONArray("list").getJSONObject(0).getString("answer"));

        post("/ucard/app/manager/common/problem/delete", new JSONObject().fluentPut("ids", Arrays.asList(asked.getLong("id"))), manager);
        post("/ucard/app/manager/common/problem/type/delete", new JSONObject().fluentPut("ids", Arrays.asList(typeId)), manager);
        // With the problem and its type deleted, the app endpoints answer with no list and no
        // data.
        assertNull(post("/wasabi/api/card/app/common/problem/page", filter, null).get("list"));
        assertNull(post("/wasabi/api/card/app/common/problem/type/dropdown", new JSONObject().fluentPut("language", language), null).get("data"));
    }

    @Test
    public void privacyPolicyIsOnePerType() throws Exception {
        String manager = managerToken();
        String type = "terms" + run;
        post("/ucard/app/manager/privacy/policy/add", new JSONObject().fluentPut("type", type).fluentPut("content", "First"), manager);
        // A second add of the same type is expected to leave a single policy that holds the second
        // content.
        post("/ucard/app/manager/privacy/policy/add", new JSONObject().fluentPut("type", type).fluentPut("content", "Second"), manager);
        JSONObject filter = new JSONObject().fluentPut("type", type);
        JSONArray policies = post("/wasabi/api/card/app/privacy/policy/page", filter, null).getJSONArray("list");
        assertEquals(1, policies.size());
        assertEquals("Second", policies.getJSONObject(0).getString("content"));
        long id = policies.getJSONObject(0).getLongValue("id");

        JSONObject update = new JSONObject().fluentPut("id", id).fluentPut("type", "other" + run).fluentPut("content", "Third");
        // An update may not move a policy to another type, but the same update with the original
        // type succeeds.
        assertEquals(500, (int) post("/ucard/app/manager/privacy/policy/update", update, manager).getInteger("code"));
        post("/ucard/app/manager/privacy/policy/update", update.fluentPut("type", type), manager);
        assertEquals("Third", post("/ucard/app/manager/privacy/policy/page", filter, manager).getJSONArray("list").getJSONObject(0).getString("content"));
        post("/ucard/app/manager/privacy/policy/delete", new JSONObject().fluentPut("ids", Arrays.asList(id)), manager);
        assertNull(post("/wasabi/api/card/app/privacy/policy/page", filter, null).get("list"));
    }

    // ---- files ----

    @Test
    public void filesAreCheckedUploadedAndListed() throws Exception {
        byte[] content = ("%PDF-1.4 " + run).getBytes();
        // The upload goes through MockMvc as multipart rather than through post, and it answers
        // with the stored path under data.
        JSONObject uploaded = JSONObject.parseObject(mvc.perform(MockMvcRequestBuilders.fileUpload("/wasabi/api/upload/file")
                .file(new MockMultipartFile("file", "terms.pdf", "application/pdf", content))).andReturn().getResponse().getContentAsString());
        String path = uploaded.getString("data");
        assertTrue(path.startsWith("/wasabi/"));
        // The bytes read back through SiblingServices.file for the path must equal the uploaded
        // bytes, run included.
        assertArrayEquals(content, SiblingServices.file(path));

        String manager = managerToken();
        JSONObject file = new JSONObject().fluentPut("fileName", "terms" + run + ".pdf").fluentPut("fileUrl", path).fluentPut("lang", "en");
        post("/ucard/file/manager/add", file, manager);
        // The added file is expected to be the first row of a one-row page.
        JSONObject listed = post("/ucard/file/manager/search/list", page(1), manager).getJSONArray("list").getJSONObject(0);
        assertEquals(path, listed.getString("fileUrl"));
        post("/ucard/file/manager/update", file.fluentPut("id", listed.getLong("id")).fluentPut("lang", "zh"), manager);
        assertEquals("zh", post("/ucard/file/manager/search/list", page(1), manager).getJSONArray("list").getJSONObject(0).getString("lang"));
        // An update for an unknown id answers 500.
        assertEquals(500, (int) post("/ucard/file/manager/update", file.fluentPut("id", -run), manager).getInteger("code"));
        post("/ucard/file/manager/delete", new JSONObject().fluentPut("ids", Arrays.asList(listed.getLong("id"))), manager);
        // has compares ids as strings, so the Long read from the listed row still matches.
        assertFalse(has(post("/ucard/file/manager/search/list", page(1), manager).getJSONArray("list"), "id", listed.getLong("id")));
    }

    @Test
    public void onlyImagesAndPdfsOfTwentyMegabytesPass() throws Exception {
        for (String path : new String[]{"/wasabi/manager/validated/file", "/ucard/file/manager/validated/file"}) {
            // Both validation endpoints answer an accepted file with an empty body, and the
            // upper-case PNG extension is accepted.
            assertEquals("", mvc.perform(MockMvcRequestBuilders.fileUpload(path)
                    .file(new MockMultipartFile("file", "front.PNG", "image/png", new byte[]{1, 2}))).andReturn().getResponse().getContentAsString());
            JSONObject refused = JSONObject.parseObject(mvc.perform(MockMvcRequestBuilders.fileUpload(path)
                    .file(new MockMultipartFile("file", "run.exe", "application/octet-stream", new byte[]{1}))).andReturn().getResponse().getContentAsString());
            assertEquals("The file name does not match jpg|png|pdf", refused.getString("msg"));
        }
        // The size limit is checked on the upload endpoint with 20 × 1000 × 1024 + 1 = 20,480,001
        // bytes.
        JSONObject tooLarge = JSONObject.parseObject(mvc.perform(MockMvcRequestBuilders.fileUpload("/wasabi/api/upload/file")
                .file(new MockMultipartFile("file", "big.jpg", "image/jpeg", new byte[20 * 1000 * 1024 + 1]))).andReturn().getResponse().getContentAsString());
        assertEquals("The file is larger than 20MB", tooLarge.getString("msg"));
    }

    // ---- ID types ----

    @Test
    public void idTypesAreAddedChangedAndDeleted() throws Exception {
        String manager = managerToken();
        String code = "ID" + run;
        // One add call takes a list and saves both ID types under the same code.
        JSONArray add = new JSONArray();
        add.add(new JSONObject().fluentPut("code", code).fluentPut("idType", "PASSPORT"));
        add.add(new JSONObject().fluentPut("code", code).fluentPut("idType", "DRIVING_LICENSE"));
        post("/ucard/id/type/config/manager/add", add, manager);
        JSONObject filter = new JSONObject().fluentPut("code", code);
        JSONArray types = post("/ucard/id/type/config/manager/list", filter, manager).getJSONArray("list");
        assertEquals(2, types.size());

        long id = types.getJSONObject(0).getLongValue("id");
        // The first listed row is changed to ID_CARD, and the app list for the code shows the
        // change.
        post("/ucard/id/type/config/manager/update", new JSONObject().fluentPut("id", id).fluentPut("code", code).fluentPut("idType", "ID_CARD"), manager);
        assertTrue(has(post("/wasabi/api/card/id/type/config/list", filter, null).getJSONArray("list"), "idType", "ID_CARD"));
        assertEquals("Not found", post("/ucard/id/type/config/manager/update", new JSONObject().fluentPut("id", -run), manager).getString("msg"));

        post("/ucard/id/type/config/manager/delete", new JSONObject().fluentPut("ids", Arrays.asList(id)), manager);
        // Deleting one of the two rows leaves the other.
        assertEquals(1, post("/ucard/id/type/config/manager/list", filter, manager).getJSONArray("list").size());
    }

    // ---- card numbers ----

    @Test
    public void cardNumbersAreImportedCheckedAndDeleted() throws Exception {
        String manager = managerToken();
        // Both numbers are 4111, then run, then a three-digit suffix, so no other run lists them.
        String free = "4111" + run + "001";
        String used = "4111" + run + "002";
        CardApplyTable apply = new CardApplyTable();
        // An application already holding this number keeps it out of the import.
        apply.setCardNumber(used);
        apply.setStatus("processing");
        applyRepository.save(apply);
        JSONArray numbers = new JSONArray();
        numbers.add(new JSONObject().fluentPut("cardNumber", free));
        numbers.add(new JSONObject().fluentPut("cardNumber", used));
        post("/ucard/number/manager/import", numbers, manager);
        // a number already imported or already on an application is left out
        post("/ucard/number/manager/import", numbers, manager);
        // After two imports, free is listed with status 1 and used is not listed at all.
        JSONArray listed = post("/ucard/number/manager/list", page(20), manager).getJSONArray("list");
        assertEquals(1, (int) find(listed, "cardNumber", free).getInteger("status"));
        assertFalse(has(listed, "cardNumber", used));

        // The spaces around the number are expected to be trimmed, and verifying a free number
        // shows it with status 2 in the dropdown.
        assertEquals(200, (int) post("/ucard/number/manager/verify", new JSONObject().fluentPut("cardNumber", " " + free + " "), manager).getInteger("code"));
        assertEquals(2, (int) find(post("/ucard/number/manager/dropdown", "{}", manager).getJSONArray("data"), "cardNumber", free).getInteger("status"));
        // Verifying the used number is refused, and afterwards it is listed with status 3 although
        // the import left it out.
        assertEquals("该实体卡卡号已被使用。", post("/ucard/number/manager/verify", new JSONObject().fluentPut("cardNumber", used), manager).getString("msg"));
        JSONObject marked = find(post("/ucard/number/manager/list", page(20), manager).getJSONArray("list"), "cardNumber", used);
        assertEquals(3, (int) marked.getInteger("status"));

        long id = find(listed, "cardNumber", free).getLongValue("id");
        // The free number is set back to status 1 by its id.
        post("/ucard/number/manager/update/status", new JSONObject().fluentPut("id", id).fluentPut("status", 1), manager);
        assertEquals("Not found", post("/ucard/number/manager/update/status", new JSONObject().fluentPut("id", -run).fluentPut("status", 1), manager).getString("msg"));
        // Both rows are deleted by id in one call, the marked one included.
        post("/ucard/number/manager/delete", new JSONObject().fluentPut("ids", Arrays.asList(id, marked.getLong("id"))), manager);
        assertFalse(has(post("/ucard/number/manager/list", page(20), manager).getJSONArray("list"), "cardNumber", free));
    }

    // ---- refusal reasons ----

    @Test
    public void refusalReasonsForTheApp() throws Exception {
        // The list is keyed by reason id as text, so reason 200 is read under the key 200.
        JSONObject reasons = post("/wasabi/api/reasons/refusal/list", "{}", null).getJSONObject("data");
        assertEquals("The ID document photo is not clear", reasons.getJSONObject("200").getString("enContent"));
        // A single reason is fetched by numeric id and answered under data.
        JSONObject single = post("/wasabi/api/reasons/refusal/search/single", new JSONObject().fluentPut("id", 201), null);
        assertEquals("证件信息与填写信息不一致", single.getJSONObject("data").getString("content"));
        // An unknown id answers Not found.
        assertEquals("Not found", post("/wasabi/api/reasons/refusal/search/single", new JSONObject().fluentPut("id", -run), null).getString("msg"));
    }
}
