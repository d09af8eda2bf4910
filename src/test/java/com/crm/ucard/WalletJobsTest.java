/*
 * Exercises the card wallet. Each test makes a fresh merchant user, a wallet with a chosen balance
 * and a session token through newUser(), then moves money through custodian deposit callbacks,
 * withdrawal applications with manager decisions, or signed merchant requests. Balances are read
 * back through the app endpoint. apply() fetches the mailed code before applying, and
 * merchantRequest() signs the body before renaming its cid field. newUser() replaces the user and
 * token fields, so each test calls it before any helper that reads them. Only the config test,
 * which needs no user, skips it.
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
import com.crm.stubs.MerchantSite;
import com.crm.stubs.VaultodyApi;
import com.crm.ucard.dao.repository.CardMerchantUserRepository;
import com.crm.ucard.dao.repository.UcardWalletRepository;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Deposit addresses, deposits and withdrawals through the crypto custodian, the
 * merchant wallet API, and the chain and rate configs.
 */
public class WalletJobsTest extends JobTestBase {

    @Autowired
    private CardMerchantUserRepository merchantUserRepository;
    @Autowired
    private UcardWalletRepository walletRepository;

    /** a card user of this run, with a wallet holding the balance, and a session of theirs */
    private CardMerchantUserTable user;
    private String token;

    /**
     * The cId is random in [100,000,000, 900,000,000) and the email is built from it. The wallet
     * shares the user's cId and uniqueId and holds the given balance as an exact BigDecimal.
     */
    private void newUser(String balance) throws Exception {
        user = new CardMerchantUserTable();
        user.setCId(ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L));
        user.setUniqueId(UUIDUtil.getUUID());
        user.setEmail("wallet" + user.getCId() + "@ucard.test");
        user.setFirstName("Wallet");
        user.setLastName("User");
        user.setCountry("US");
        merchantUserRepository.save(user);
        UcardWalletTable wallet = new UcardWalletTable();
        wallet.setCId(user.getCId());
        wallet.setUniqueId(user.getUniqueId());
        wallet.setBalance(new BigDecimal(balance));
        walletRepository.save(wallet);

        // No sign-in happens. A session is written straight to Redis under a random token, holding
        // an InfoEntity whose customer carries only the cId, and the app endpoints below are
        // called with that token.
        InfoEntity info = new InfoEntity();
        info.setCustomInfo(new CustomInfoEntity());
        info.getCustomInfo().setCId(user.getCId());
        token = UUIDUtil.getUUID();
        redisService.save(token, info, 60 * 60 * 1000L);
    }

    private JSONObject body(Object... pairs) {
        // A plain JSONObject, so unlike the card test's helper it keeps no key order.
        JSONObject body = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private BigDecimal balance() throws Exception {
        // The balance is read through the app endpoint with the user's session, so it shows what
        // the user sees.
        return post("/wasabi/api/card/wallet/balance", "{}", token).getJSONObject("data").getBigDecimal("balance");
    }

    private String depositAddress() throws Exception {
        // Goes through the back-office route with no token and always asks for tron. Calling it
        // again after a reset returns the new address.
        return post("/ucard/wallet/custom/generate/deposit/address", body("uniqueId", user.getUniqueId(), "blockchain", "tron"), null).getString("data");
    }

    /** applies in the app, with a mailed code, for a withdrawal on the blockchain; the answer */
    private JSONObject apply(String blockchain, String amount) throws Exception {
        // The last code mail is remembered before asking. The wait then holds until a different
        // mail object is there, so an older code is never used.
        JSONObject before = MailService.lastMail(user.getEmail(), "CARD_WALLET_WITHDRAW_SEND_EMAIL_CODE_EN");
        assertEquals(200, (int) post("/wasabi/api/card/wallet/send/email/code", body("email", user.getEmail()), token).getInteger("code"));
        await(() -> MailService.lastMail(user.getEmail(), "CARD_WALLET_WITHDRAW_SEND_EMAIL_CODE_EN") != before);
        // The code is the V_CODE_V entry in the mail's template map.
        String code = MailService.lastMail(user.getEmail(), "CARD_WALLET_WITHDRAW_SEND_EMAIL_CODE_EN").getJSONObject("map").getString("V_CODE_V");
        // The recipient address is built from the cId, and the amount goes as a string.
        return post("/wasabi/api/card/wallet/withdraw/apply", body("blockchain", blockchain, "address", "TRecipient" + user.getCId(),
                "amount", amount, "emailCode", code), token);
    }

    /** a merchant's signed request for the user's wallet, the order number the prefix and the user's id */
    private JSONObject merchantRequest(String prefix, String amount, int fee) throws Exception {
        // Putting the cId in the order number makes it unique per user, and MerchantSite.received
        // looks callbacks up by it. type "2" and withdrawInfoType "1" are the same in every
        // request.
        JSONObject request = body("cId", user.getCId(), "orderNo", prefix + user.getCId(), "amount", amount, "fee", fee,
                "callBackUrl", MerchantSite.CALLBACK_URL, "type", "2", "withdrawInfoType", "1");
        // The signature covers every field, cId included, so any change to the body afterwards
        // breaks it.
        request.put("sign", MerchantSite.sign(request));
        // signed under the program's field name, sent under the name the request binds
        request.put("cid", request.remove("cId"));
        return request;
    }

    private JSONObject lastWithdrawal() throws Exception {
        return post("/wasabi/api/card/wallet/withdraw/page", "{}", token).getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void depositAddressIsIssuedLinkedListedAndReset() throws Exception {
        newUser("0");
        JSONObject generate = body("uniqueId", user.getUniqueId(), "blockchain", "tron");
        // The app route needs the session token. The same body then goes to the custodian route
        // without one.
        String address = post("/wasabi/api/card/wallet/generate/deposit/address", generate, token).getString("data");
        assertTrue(VaultodyApi.linked(address));
        // Asking again for the same user and chain returns the same address, so one address is
        // kept per user and chain.
        assertEquals(address, post("/vaultody/api/generate/deposit/address", generate, null).getString("data"));

        String manager = managerToken();
        JSONArray list = post("/ucard/wallet/manager/address/page", body("uniqueId", user.getUniqueId()), manager).getJSONArray("list");
        assertEquals(1, list.size());
        assertEquals(user.getEmail(), list.getJSONObject(0).getString("email"));
        post("/ucard/wallet/manager/address/reset", body("id", list.getJSONObject(0).getLong("id")), manager);
        // After the reset, a newly generated address differs from the old one.
        assertNotEquals(address, depositAddress());
    }

    @Test
    public void depositCallbackCreditsTheWallet() throws Exception {
        newUser("0");
        String address = depositAddress();
        // The custodian's callback answers 200 and credits exactly 25.5 to the wallet that was at
        // 0.
        assertEquals(200, (int) JSON.parseObject(VaultodyApi.deposit(address, new BigDecimal("25.5"), "USDT")).getInteger("code"));
        assertEquals(0, new BigDecimal("25.5").compareTo(balance()));

        // an end date is a whole day: today's deposit is on a page that ends today, as in the export
        JSONObject deposit = post("/ucard/wallet/custom/deposit/page", body("cid", user.getCId(), "endDate", today()), null).getJSONArray("list").getJSONObject(0);
        assertEquals(address, deposit.getString("address"));
        // The user's own page shows one deposit, and the back-office export holds one row for this
        // cid.
        assertEquals(1, post("/wasabi/api/card/wallet/deposit/page", "{}", token).getJSONArray("list").size());
        assertEquals(1, post("/ucard/wallet/manager/deposit/list/export", body("cid", user.getCId()), managerToken()).getJSONArray("data").size());
        // The success mail is sent later, so it is awaited.
        await(() -> MailService.lastMail(user.getEmail(), "ENCRYPTED_WALLET_TRANSACTION_SUCCESS_EN") != null);
    }

    @Test
    public void approvedWithdrawalIsSentAndCompleted() throws Exception {
        newUser("0");
        VaultodyApi.deposit(depositAddress(), new BigDecimal("100"), "USDT");
        assertEquals(200, (int) apply("tron", "40").getInteger("code"));
        // 100 deposited less 40 applied leaves 60. The amount is held at application, before any
        // approval.
        assertEquals(0, new BigDecimal("60").compareTo(balance()));

        String manager = managerToken();
        Long id = lastWithdrawal().getLong("id");
        // Status 2 approves, and approveUser records who approved.
        assertEquals(200, (int) post("/ucard/wallet/manager/withdraw/approve", body("id", id, "status", 2, "approveUser", 9001), manager).getInteger("code"));
        // Status 5 follows once the custodian has sent it, and the row then carries a
        // transactionId.
        await(() -> lastWithdrawal().getInteger("status") == 5);
        assertTrue(lastWithdrawal().getString("transactionId").length() > 0);
        assertEquals(1, post("/ucard/wallet/manager/withdraw/page", body("cid", user.getCId(), "endDate", today()), manager).getJSONArray("list").size());
        assertEquals(1, post("/ucard/wallet/manager/withdraw/list/export", body("cid", user.getCId()), manager).getJSONArray("data").size());
    }

    @Test
    public void merchantDepositAndWithdrawCallBackTheMerchant() throws Exception {
        newUser("0");
        // A merchant withdraw of 30 from a wallet at 0. The merchant's callback reports status 2,
        // and the wallet gains 30: 0 + 30 − 10 = 20 after the deposit below.
        assertEquals(200, (int) post("/ucard/wallet/withdraw", merchantRequest("W", "30", 0), null).getInteger("code"));
        await(() -> MerchantSite.received("W" + user.getCId()) != null);
        assertEquals(2, (int) MerchantSite.received("W" + user.getCId()).getInteger("status"));

        JSONObject deposit = merchantRequest("D", "10", 0);
        assertEquals(200, (int) post("/ucard/wallet/deposit", deposit, null).getInteger("code"));
        await(() -> MerchantSite.received("D" + user.getCId()) != null);
        assertEquals(0, new BigDecimal("20").compareTo(balance()));

        deposit.put("amount", "5");
        // Only the amount is changed after signing, so the signature no longer matches and the
        // request is refused.
        assertEquals("signature error", post("/ucard/wallet/deposit", deposit, null).getString("msg"));

        // the merchant's fee leaves the wallet with the amount
        assertEquals(200, (int) post("/ucard/wallet/deposit", merchantRequest("F", "5", 1), null).getInteger("code"));
        await(() -> MerchantSite.received("F" + user.getCId()) != null);
        assertEquals(0, new BigDecimal("14").compareTo(balance()));
    }

    /** the newest row of a back-office list */
    private JSONObject newest(String path, String manager) throws Exception {
        return post(path, "{}", manager).getJSONArray("list").getJSONObject(0);
    }

    @Test
    public void chainAndRateConfigsAreAddedListedUpdatedAndDeleted() throws Exception {
        String manager = managerToken();
        // A random chain name per run means only the second add below meets an existing config.
        String chain = "chain-" + UUIDUtil.getUUID().substring(0, 8);
        JSONObject add = body("blockchain", chain, "alias", "C1", "currency", "USDT", "enableStatus", 1);
        assertEquals(200, (int) post("/ucard/blockchain/manager/config/add", add, manager).getInteger("code"));
        // The identical body sent again is refused as a duplicate.
        assertEquals("The blockchain is already configured", post("/ucard/blockchain/manager/config/add", add, manager).getString("msg"));
        JSONObject config = newest("/ucard/blockchain/manager/config/page", manager);
        assertEquals(chain, config.getString("blockchain"));
        // The update reuses the add body, with the row's id and a new alias.
        add.put("id", config.getLong("id"));
        add.put("alias", "C2");
        post("/ucard/blockchain/manager/config/update", add, manager);
        assertEquals("C2", newest("/ucard/blockchain/manager/config/page", manager).getString("alias"));
        // With uniqueId "nobody", the dropdown for USDT still lists the new chain.
        JSONArray dropdown = post("/wasabi/api/card/blockchain/config/dropdown", body("uniqueId", "nobody", "type", "USDT"), null).getJSONArray("data");
        assertTrue(dropdown.toJavaList(JSONObject.class).stream().anyMatch(c -> chain.equals(c.getString("blockchain"))));
        // delete takes a list of ids, here a single one.
        post("/ucard/blockchain/manager/config/delete", body("ids", Collections.singletonList(config.getLong("id"))), manager);
        assertNotEquals(chain, newest("/ucard/blockchain/manager/config/page", manager).getString("blockchain"));

        // The currency is derived from the unique chain name, so the rate config is also new in
        // every run.
        String currency = chain.toUpperCase();
        JSONObject rate = body("currency", currency, "convertCurrency", "USD", "type", "0", "exchangeRate", 2, "enableStatus", 1);
        assertEquals(200, (int) post("/ucard/blockchain/manager/rate/config/add", rate, manager).getInteger("code"));
        assertEquals("The currency already exists", post("/ucard/blockchain/manager/rate/config/add", rate, manager).getString("msg"));
        JSONObject saved = newest("/ucard/blockchain/manager/rate/config/page", manager);
        assertEquals(currency, saved.getString("currency"));
        rate.put("id", saved.getLong("id"));
        rate.put("exchangeRate", 3);
        post("/ucard/blockchain/manager/rate/config/update", rate, manager);
        // The exchange rate goes from 2 to 3 and is compared with compareTo, ignoring scale.
        assertEquals(0, new BigDecimal("3").compareTo(newest("/ucard/blockchain/manager/rate/config/page", manager).getBigDecimal("exchangeRate")));
        post("/ucard/blockchain/manager/rate/config/delete", body("ids", Collections.singletonList(saved.getLong("id"))), manager);
        assertNotEquals(currency, newest("/ucard/blockchain/manager/rate/config/page", manager).getString("currency"));
    }

    @Test
    public void callbackWithBadSignatureOrUnknownAddressChangesNothing() throws Exception {
        newUser("0");
        String address = depositAddress();
        JSONObject event = body("event", "deposit", "transactionId", UUIDUtil.getUUID(), "blockchain", "tron", "address", address,
                "amount", 10, "currency", "USDT");
        // A signature header that doesn't match the body makes the callback answer 500.
        assertEquals(500, (int) post(MockMvcRequestBuilders.post("/vaultody/callback")
                .header("x-signature", "d3Jvbmc="), event, null).getInteger("code"));
        event.put("address", "Tunknown" + user.getCId());
        // A properly signed callback for an address no user holds is also refused with 500, and
        // the wallet stays at 0.
        assertEquals(500, (int) JSON.parseObject(VaultodyApi.callback(event)).getInteger("code"));
        assertEquals(0, BigDecimal.ZERO.compareTo(balance()));
    }

    @Test
    public void withdrawalOverTheBalanceIsRefused() throws Exception {
        newUser("10");
        // 10.01 is more than the 10 in the wallet, so the application is refused and nothing is
        // held.
        assertEquals("The wallet balance is not enough", apply("tron", "10.01").getString("msg"));
        assertEquals(0, new BigDecimal("10").compareTo(balance()));
    }

    @Test
    public void cancelledRejectedOrFailedWithdrawalIsGivenBackButNotAfterApproval() throws Exception {
        newUser("100");
        String manager = managerToken();
        apply("tron", "10");
        // The user cancels the pending 10 and the row gets status 4.
        assertEquals(200, (int) post("/wasabi/api/card/wallet/withdraw/cancel", body("id", lastWithdrawal().getLong("id")), token).getInteger("code"));
        assertEquals(4, (int) lastWithdrawal().getInteger("status"));
        apply("tron", "20");
        // Status 3 with a reason rejects the 20, and the row gets status 3.
        post("/ucard/wallet/manager/withdraw/approve", body("id", lastWithdrawal().getLong("id"), "status", 3, "reason", 200), manager);
        assertEquals(3, (int) lastWithdrawal().getInteger("status"));
        // Both amounts came back: 100 − 10 − 20 + 10 + 20 = 100.
        assertEquals(0, new BigDecimal("100").compareTo(balance()));

        // the custodian holds no ethereum tokens, so the sending fails and the amount comes back
        apply("ethereum", "30");
        Long id = lastWithdrawal().getLong("id");
        post("/ucard/wallet/manager/withdraw/approve", body("id", id, "status", 2), manager);
        // Once approved, the withdrawal can no longer be cancelled.
        assertEquals("The withdrawal can no longer be changed", post("/ucard/wallet/manager/withdraw/cancel", body("id", id), manager).getString("msg"));
        // Sending fails, so the status becomes 6 and the 30 returns to the wallet.
        await(() -> lastWithdrawal().getInteger("status") == 6);
        assertEquals(0, new BigDecimal("100").compareTo(balance()));
    }
}
