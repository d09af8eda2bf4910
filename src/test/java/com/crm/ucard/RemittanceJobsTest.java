/*
 * Drives the remittance endpoints end to end against the running program, each test getting a new
 * user with a wallet of 5000. Before each test a random cId keys a new user and a wallet sharing
 * its uniqueId, and a Redis session is built whose custom info carries that cId. The issuer's
 * currencies are synced once per run, and every order helper relies on that. Orders are made
 * through createOrder and approved through approve with a back-office token. Tests then read
 * balances from the repository and read order state through details.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.ucard.CardMerchantUserTable;
import com.crm.rely.backend.core.pojo.table.ucard.UcardWalletTable;
import com.crm.rely.backend.util.UUIDUtil;
import com.crm.stubs.MailService;
import com.crm.stubs.WasabiApi;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The issuer's remittance currencies and their fields, rates and bank cities, remittance
 * orders from the customer's wallet through the back office's approval, and the receivers kept.
 */
public class RemittanceJobsTest extends JobTestBase {

    private static final String MANAGER = "/ucard/global/manager";
    private static final String APP = "/wasabi/api/global";

    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
    @Autowired
    private UcardWalletRepository walletRepository;

    /** a card user of this run, their wallet, and a session of theirs */
    private CardMerchantUserTable user;
    private UcardWalletTable wallet;
    private String token;
    /**
     * Static because JUnit 4 builds a new instance for each test method, so an instance field
     * would sync before every test.
     */
    private static boolean synced;

    @Before
    public void newUserAndCurrencies() throws Exception {
        user = new CardMerchantUserTable();
        // A random nine-digit cId keeps the users of separate runs apart in the shared database.
        // The email and the other wallet in a later test derive from it.
        user.setCId(ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L));
        user.setUniqueId(UUIDUtil.getUUID());
        user.setEmail("remit" + user.getCId() + "@ucard.test");
        user.setFirstName("Remit");
        user.setLastName("User");
        user.setCountry("US");
        merchantUserRepository.save(user);
        wallet = new UcardWalletTable();
        wallet.setCId(user.getCId());
        wallet.setUniqueId(user.getUniqueId());
        wallet.setBalance(new BigDecimal("5000"));
        walletRepository.save(wallet);

        InfoEntity info = new InfoEntity();
        info.setCustomInfo(new CustomInfoEntity());
        info.getCustomInfo().setCId(user.getCId());
        token = UUIDUtil.getUUID();
        // The customer session holds only the cId inside its custom info, which the app endpoints
        // use to find this user's wallet and orders.
        redisService.save(token, info, 60 * 60 * 1000L);

        if (!synced) {
            // This sync runs before the first test's body, whichever test that is, so each test
            // can rely on the synced currencies.
            assertEquals(200, (int) post(MANAGER + "/currencies/save", "{}", null).getInteger("code"));
            synced = true;
        }
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
     * and a key that is not a String throws ClassCastException.
     */
    private JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** an order of the amount (USD) paid out in CNY to a bank account, from the wallet; its id */
    private Long createOrder(String amount) throws Exception {
        // A random account number picks out this order when it is read back from the list.
        String account = "6222" + ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L);
        // Pays from the wallet (deductionAccountType 2, cardNumber set to the wallet id). The
        // transferAmount uses the rate 7.10, so 1500 becomes 10650, matching the quote of 710 for
        // 100 in ratesFeesAndBankCitiesAreAnswered.
        JSONObject order = body("uniqueId", user.getUniqueId(), "payoutCurrency", "CNY", "transferType", "1", "payoutMethod", "1",
                "amount", amount, "transferAmount", new BigDecimal(amount).multiply(new BigDecimal("7.10")),
                "deductionAccountType", "2", "cardNumber", String.valueOf(wallet.getId()), "receiverBankAccountNumber", account);
        assertEquals(200, (int) post(APP + "/create/order", order, token).getInteger("code"));
        // Takes the first entry of the user's list as the newest order; the account check below
        // confirms it is the one just made.
        JSONObject listed = post(APP + "/order/page/list", "{}", token).getJSONArray("data").getJSONObject(0);
        assertEquals(account, listed.getString("receiverBankAccountNumber"));
        return listed.getLong("id");
    }

    private BigDecimal balance() {
        return walletRepository.findOne(wallet.getId()).getBalance();
    }

    private JSONObject details(Long id) throws Exception {
        return post(APP + "/order/details", body("id", id), token).getJSONObject("data");
    }

    private JSONObject approve(Long id) throws Exception {
        // Status 2 is the approval that the tests then see as processing; the user ids match the
        // session from managerToken.
        return post(MANAGER + "/order/approve", body("ids", Collections.singletonList(id), "status", 2, "approveUser", 9001,
                "operateUser", 9001), managerToken());
    }

    @Test
    public void currenciesAndTheirFieldsAreSyncedListedAndConfigured() throws Exception {
        // PHP comes back in two configurations, and the first has a minQuota of 562.
        JSONObject php = post(MANAGER + "/currencies/list", body("payoutCurrency", "PHP"), null);
        assertEquals(2, (int) php.getJSONObject("pager").getInteger("total"));
        assertEquals(0, new BigDecimal("562").compareTo(php.getJSONArray("list").getJSONObject(0).getBigDecimal("minQuota")));

        JSONArray dropdown = post(APP + "/currencies/dropdown", body("status", "online"), null).getJSONArray("data");
        assertTrue(dropdown.toJavaList(JSONObject.class).stream().anyMatch(c -> "PHL".equals(c.getString("country"))
                && "Cash pickup".equals(c.getString("payoutMethodValue"))));
        JSONArray fields = post(APP + "/currencies/field/list", body("payoutCurrency", "PHP", "transferTypeId", "1",
                "payoutMethodId", "2"), null).getJSONArray("data");
        assertTrue(fields.toJavaList(JSONObject.class).stream().anyMatch(f -> "receiverMobile".equals(f.getString("fieldName"))));
        // Relies on the list order: the last field is the one whose first option is
        // family_support.
        JSONObject purpose = fields.getJSONObject(fields.size() - 1);
        assertEquals("family_support", purpose.getJSONArray("availableDtos").getJSONObject(0).getString("valueId"));
        assertTrue(post(MANAGER + "/field/params", "{}", null).getJSONArray("data").toJavaList(JSONObject.class).stream()
                .anyMatch(f -> "receiverWalletAccount".equals(f.getString("fieldName"))));

        // Type 2 sets EUR with the bank-transfer type 2, with quotas and a fee rate; the listing
        // below is filtered to transferTypeId 2 to find the row this call changed.
        JSONObject config = body("type", "2", "payoutCurrency", "EUR", "transferTypeId", "2", "payoutMethodId", "1", "exchangeRate", "0.92",
                "minQuotaConfig", 50, "maxQuotaConfig", 5000, "yearTransferAmountQuotaConfig", 20000, "feeRateConfig", 1.5);
        assertEquals(200, (int) post(MANAGER + "/currencies/config", config, null).getInteger("code"));
        JSONObject eur = post(MANAGER + "/currencies/list", body("payoutCurrency", "EUR"), null).getJSONArray("list")
                .toJavaList(JSONObject.class).stream().filter(c -> "2".equals(c.getString("transferTypeId"))).findFirst().get();
        assertEquals(0, new BigDecimal("5000").compareTo(eur.getBigDecimal("maxQuotaConfig")));
        // The stored fixed fee reads back as 2, compared with compareTo so a scale such as 2.00
        // still matches.
        assertEquals(0, new BigDecimal("2").compareTo(post(MANAGER + "/query/currencies/config", "{}", null)
                .getJSONObject("data").getBigDecimal("fixedFeeConfig")));

        // the bank cities of the synced currencies come through the queue
        await(() -> post(APP + "/query/bank/cities", body("country", "PHL", "payoutCurrency", "PHP"), null).getJSONArray("data").size() > 0);
    }

    @Test
    public void ratesFeesAndBankCitiesAreAnswered() throws Exception {
        JSONObject rate = body("uniqueId", user.getUniqueId(), "payoutCurrency", "CNY", "transferTypeId", "1", "payoutMethodId", "1", "amount", "100");
        JSONObject quote = post(APP + "/query/exchange/rate", rate, token).getJSONObject("data");
        // Quoting 100 USD into CNY gives 100 × 7.10 = 710, a fee of 1.5 and a minimum of 20.
        assertEquals(0, new BigDecimal("710").compareTo(quote.getBigDecimal("transferAmount")));
        assertEquals(0, new BigDecimal("1.5").compareTo(quote.getBigDecimal("deductionFee")));
        assertEquals(0, new BigDecimal("20").compareTo(quote.getBigDecimal("minQuota")));
        assertEquals(0, new BigDecimal("56.20").compareTo(post(MANAGER + "/query/latest/exchange/rate",
                body("payoutCurrency", "PHP", "transferTypeId", "1", "payoutMethodId", "3"), null).getBigDecimal("data")));

        // The cities arrive asynchronously, so the wait comes first and the list is fetched again
        // to read its first entry.
        await(() -> post(MANAGER + "/query/bank/cities", body("country", "CHN", "payoutCurrency", "CNY"), null).getJSONArray("data").size() > 0);
        JSONArray cities = post(MANAGER + "/query/bank/cities", body("country", "CHN", "payoutCurrency", "CNY"), null).getJSONArray("data");
        assertEquals("Beijing", cities.getJSONObject(0).getString("bankCitiesValue"));
    }

    @Test
    public void orderIsCreatedApprovedSupplementedAndAnotherCancelled() throws Exception {
        Long id = createOrder("1500");
        // Before approval the order has already taken 1508.50 from 5000: the 1500 amount plus
        // 8.50.
        assertEquals(0, new BigDecimal("3491.50").compareTo(balance()));
        String merchantOrderNo = details(id).getString("merchantOrderNo");
        // The review mail is sent asynchronously; the wait matches on the order number so an older
        // mail to the same address cannot satisfy it.
        await(() -> MailService.lastMail("review@ucard.test", "GLOBAL_ORDER_REVIEW") != null && merchantOrderNo.equals(
                MailService.lastMail("review@ucard.test", "GLOBAL_ORDER_REVIEW").getJSONObject("map").getString("V_ORDER_NUMBER_V")));

        assertEquals(200, (int) approve(id).getInteger("code"));
        JSONObject order = details(id);
        assertEquals("processing", order.getString("status"));
        // After approval the order is processing, and its payout is 1500 × 7.10 = 10650.
        assertEquals(0, new BigDecimal("10650").compareTo(order.getBigDecimal("transferAmount")));
        assertTrue(order.getBoolean("needSupplement"));
        // the issuer asks where the money comes from, and for a proof: a select value and an uploaded file
        List<JSONObject> asked = order.getJSONArray("dataDtos").toJavaList(JSONObject.class);
        // The first requested item is a select with three options; the second asks for a file.
        assertEquals(3, asked.get(0).getJSONArray("availableDtos").size());
        String proof = "/global/proof" + user.getCId() + ".pdf";
        // The proof is written under upload relative to the working directory, so the stored path
        // /global/proofN.pdf resolves to upload/global/proofN.pdf.
        Files.createDirectories(Paths.get("upload/global"));
        Files.write(Paths.get("upload" + proof), "%PDF-1.4 proof".getBytes());
        List<JSONObject> answers = Arrays.asList(body("rfiId", asked.get(0).getString("rfiId"), "rfiValue", "salary", "fieldType", "select"),
                body("rfiId", asked.get(1).getString("rfiId"), "rfiValueUrl", proof, "fieldType", "file"));
        assertEquals(200, (int) post(APP + "/supplementary/data", body("orderNo", order.getString("orderNo"), "rfiInfos", answers), token)
                .getInteger("code"));
        order = details(id);
        assertFalse(order.getBoolean("needSupplement"));
        assertEquals("salary", order.getJSONArray("dataDtos").getJSONObject(0).getString("rfiValue"));
        // The file answer reads back not as the local path but as a value beginning with WF.
        assertTrue(order.getJSONArray("dataDtos").getJSONObject(1).getString("rfiValue").startsWith("WF"));
        // Only the first order exists at this point, so the export holds one row.
        assertEquals(1, post(MANAGER + "/order/list/export", body("uniqueId", user.getUniqueId()), null).getJSONArray("data").size());

        Long other = createOrder("100");
        // The 100 order takes 101.50 (100 plus the 1.5 fee quoted earlier): 3491.50 − 101.50 =
        // 3390.
        assertEquals(0, new BigDecimal("3390").compareTo(balance()));
        assertEquals(200, (int) post(APP + "/cancel/order", body("id", other), token).getInteger("code"));
        // Cancelling returns the full 101.50, fee included, bringing the balance back to 3491.50.
        assertEquals(0, new BigDecimal("3491.50").compareTo(balance()));
        assertEquals("cancel", details(other).getString("status"));
        JSONObject list = post(MANAGER + "/order/page/list", body("uniqueId", user.getUniqueId()), null);
        assertEquals(2, list.getJSONArray("data").size());
        // Both orders are still listed, the cancelled one included, and their deductionAmount sums
        // 1500 + 100 = 1600, without fees.
        assertEquals(0, new BigDecimal("1600").compareTo(list.getJSONObject("sum").getBigDecimal("deductionAmount")));
    }

    @Test
    public void receiversOfOrdersAreListedAndDeleted() throws Exception {
        assertEquals(user.getEmail(), post("/ucard/global/custom/user/details", "{}", token).getJSONObject("data").getString("email"));
        createOrder("50");
        // Creating the order saved its receiver, so this user has exactly one, in CNY.
        JSONArray receivers = post(APP + "/receiver/user/list", body("uniqueId", user.getUniqueId()), null).getJSONArray("data");
        assertEquals(1, receivers.size());
        assertEquals("CNY", receivers.getJSONObject(0).getString("payoutCurrency"));
        // The deletion's own reply is not checked; the empty list that follows shows the effect.
        post(APP + "/receiver/user/delete", body("id", receivers.getJSONObject(0).getLong("id")), null);
        assertEquals(0, post(APP + "/receiver/user/list", body("uniqueId", user.getUniqueId()), null).getJSONArray("data").size());
    }

    @Test
    public void unknownCurrencyAndAmountsOutOfRangeAreRefused() throws Exception {
        JSONObject config = body("type", "2", "payoutCurrency", "XXX", "transferTypeId", "1", "payoutMethodId", "1", "exchangeRate", "1");
        // A currency the sync never brought is refused with Not found.
        assertEquals("Not found", post(MANAGER + "/currencies/config", config, null).getString("msg"));
        JSONObject rate = body("uniqueId", user.getUniqueId(), "payoutCurrency", "CNY", "transferTypeId", "1", "payoutMethodId", "1", "amount", "19");
        // 19 is below the CNY minimum of 20, 50001 is above the maximum, and 30.123 has three
        // decimals; each gets its own message.
        assertEquals("不能小于单笔转账最小额度", post(APP + "/query/exchange/rate", rate, token).getString("msg"));
        rate.put("amount", "50001");
        assertEquals("不能大于单笔转账最大额度", post(APP + "/query/exchange/rate", rate, token).getString("msg"));
        rate.put("amount", "30.123");
        assertEquals("amount小数位数不能超过2位", post(APP + "/query/exchange/rate", rate, token).getString("msg"));
        JSONObject order = body("uniqueId", user.getUniqueId(), "payoutCurrency", "CNY", "transferType", "1", "payoutMethod", "1",
                "amount", "19", "transferAmount", "134.9", "deductionAccountType", "2", "cardNumber", String.valueOf(wallet.getId()));
        // An order of 19 is refused even though its transferAmount of 134.9 matches 19 × 7.10.
        assertEquals("Invalid parameters", post(APP + "/create/order", order, token).getString("msg"));

        // A second wallet under the next cId and with no uniqueId lets the test try to pay from a
        // wallet that is not the session's.
        UcardWalletTable other = new UcardWalletTable();
        other.setCId(user.getCId() + 1);
        other.setBalance(new BigDecimal("5000"));
        walletRepository.save(other);
        order.putAll(body("amount", "50", "transferAmount", "355", "cardNumber", String.valueOf(other.getId()), "receiverBankAccountNumber", "6222000111"));
        // The order is refused as Not found, and the other wallet keeps its 5000.
        assertEquals("Not found", post(APP + "/create/order", order, token).getString("msg"));
        assertEquals(0, new BigDecimal("5000").compareTo(walletRepository.findOne(other.getId()).getBalance()));
    }

    @Test
    public void failedOrderIsRefundedOnce() throws Exception {
        Long id = createOrder("100");
        // The order of 100 takes 101.50 and is approved, so the failure notice finds it
        // processing.
        assertEquals(200, (int) approve(id).getInteger("code"));
        // Asks WasabiApi to finish the remittance as failed; that notice reaches the program
        // asynchronously, which is why the status is awaited. The serialised notice is kept to be
        // sent a second time.
        String notice = JSON.toJSONString(WasabiApi.finishRemittance(details(id).getString("orderNo"), "fail", null));
        await(() -> "fail".equals(details(id).getString("status")));
        // The refund returns the full 101.50, fee included, back to 5000.
        assertEquals(0, new BigDecimal("5000").compareTo(balance()));
        // the issuer sends the notice of the failed order again
        assertTrue(callback("gt_transaction", notice, WasabiApi.sign(notice)).getBooleanValue("success"));
        assertEquals(0, new BigDecimal("5000").compareTo(balance()));
    }

    @Test
    public void ordersInTheWrongStateAreNotCancelledOrApproved() throws Exception {
        Long approved = createOrder("60");
        assertEquals(200, (int) approve(approved).getInteger("code"));
        // Once approved, the order can no longer be cancelled or approved again; both give the
        // same message.
        assertEquals("The order has already been reviewed", post(APP + "/cancel/order", body("id", approved), token).getString("msg"));
        assertEquals("The order has already been reviewed", approve(approved).getString("msg"));

        Long cancelled = createOrder("70");
        post(APP + "/cancel/order", body("id", cancelled), token);
        assertEquals("The order is already cancelled", post(APP + "/cancel/order", body("id", cancelled), token).getString("msg"));
        // A cancelled order can't be cancelled again, and approving it is refused because its
        // amount has already been returned to the wallet.
        assertEquals("The order's amount has not been taken", approve(cancelled).getString("msg"));
    }
}
