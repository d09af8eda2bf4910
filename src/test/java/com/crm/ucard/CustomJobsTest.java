/*
 * Drives the customer endpoints through the inherited post, login and await helpers and the fixed
 * EMAIL and PASSWORD account, checking each JSON reply's code, data and msg fields. Failures come
 * back as code 500 with a message rather than as an HTTP error. The password test resets the
 * account's password by mail and then sets it back to PASSWORD, so the other tests can still sign
 * in with it.
 */
package com.crm.ucard;

import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.RSAUtil;
import com.crm.stubs.MailService;
import com.crm.ucard.configuration.CryptoKeyHolder;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Start, sign-in, passwords, balance and countries.
 */
public class CustomJobsTest extends JobTestBase {

    @Autowired
    private CryptoKeyHolder cryptoKeyHolder;

    @Test
    public void startDecryptsThePrivateKey() throws Exception {
        // A round trip through the holder's key pair passes only if both keys were loaded and
        // match.
        String secret = RSAUtil.encryptByPublicKey("secret", cryptoKeyHolder.getPublicKey());
        assertEquals("secret", RSAUtil.decryptByPrivateKey(secret, cryptoKeyHolder.getPrivateKey()));
    }

    @Test
    public void signInReadInfoAndSignOut() throws Exception {
        // Signing in with the email upper-cased must still work, so the login name is matched
        // without regard to case.
        String token = login(EMAIL.toUpperCase(), PASSWORD);
        assertNotNull(token);
        JSONObject info = post("/custom/info", "{}", token);
        assertEquals(200, (int) info.getInteger("code"));
        assertEquals(EMAIL, info.getJSONObject("data").getJSONObject("customInfo").getString("email"));

        assertEquals(200, (int) post("/custom/logout", "{}", token).getInteger("code"));
        // The same token is refused once signed out, so logout ends the session on the server
        // side.
        assertEquals(500, (int) post("/custom/info", "{}", token).getInteger("code"));
    }

    @Test
    public void wrongPasswordOrNoTokenFails() throws Exception {
        JSONObject body = new JSONObject();
        body.put("loginName", EMAIL);
        body.put("password", "wrong");
        JSONObject result = post("/custom/login", body, null);
        assertEquals(500, (int) result.getInteger("code"));
        assertEquals("Wrong account or password", result.getString("msg"));

        // With a null token the balance request fails with the session message.
        JSONObject noToken = post("/custom/get/balance", "{}", null);
        assertEquals(500, (int) noToken.getInteger("code"));
        assertEquals("Not signed in or the session has expired", noToken.getString("msg"));
    }

    @Test
    public void balanceOfTheSignedInCustomer() throws Exception {
        JSONObject result = post("/custom/get/balance", "{}", login(EMAIL, PASSWORD));
        assertEquals(200, (int) result.getInteger("code"));
        // Zero passes as well, so a customer with no funds is still valid.
        assertTrue(result.getBigDecimal("data").signum() >= 0);
    }

    @Test
    public void countriesComeFromCustomService() throws Exception {
        JSONObject result = post("/country/get", "{}", null);
        assertEquals("US", result.getJSONArray("data").getJSONObject(1).getString("code"));
        JSONObject states = new JSONObject();
        // With pid set, the same endpoint returns a different list, whose first name is expected
        // to be California.
        states.put("pid", 2);
        assertEquals("California", post("/country/get", states, null).getJSONArray("data").getJSONObject(0).getString("name"));
    }

    @Test
    public void passwordResetByMailAndChangeBack() throws Exception {
        JSONObject send = new JSONObject();
        send.put("email", EMAIL);
        // a new caller address each run, as the mail is limited per address
        String ip = "10.0." + (System.nanoTime() % 250) + "." + (System.currentTimeMillis() % 250);
        assertEquals(200, (int) post(MockMvcRequestBuilders.post("/custom/update/password/send/email").header("X-Forwarded-For", ip), send, null).getInteger("code"));
        // The test waits until the mail stub records a mail of this type for the address before
        // reading it.
        await(() -> MailService.lastMail(EMAIL, "CUSTOM_UPDATE_PASSWORD_SEND_EN") != null);
        JSONObject mail = MailService.lastMail(EMAIL, "CUSTOM_UPDATE_PASSWORD_SEND_EN");
        JSONObject reset = new JSONObject();
        reset.put("token", mail.getJSONObject("map").getString("V_TOKEN_V"));
        reset.put("password", "Reset0rd!");
        assertEquals(200, (int) post("/custom/update/email/password", reset, null).getInteger("code"));
        // Sending the same token again fails, so a reset token works once only.
        assertEquals(500, (int) post("/custom/update/email/password", reset, null).getInteger("code"));
        // each mail's token is sealed afresh: a second one for the same email opens differently
        post(MockMvcRequestBuilders.post("/custom/update/password/send/email").header("X-Forwarded-For", ip.replace("10.0.", "10.1.")), send, null);
        // The check is by reference, so the wait ends when a newer mail object replaces the first
        // one.
        await(() -> MailService.lastMail(EMAIL, "CUSTOM_UPDATE_PASSWORD_SEND_EN") != mail);
        String second = MailService.lastMail(EMAIL, "CUSTOM_UPDATE_PASSWORD_SEND_EN").getJSONObject("map").getString("V_TOKEN_V");
        // Only a 20-character prefix is compared, so this passes whenever the two tokens differ
        // near their start.
        assertNotEquals(reset.getString("token").substring(0, 20), second.substring(0, 20));

        String token = login(EMAIL, "Reset0rd!");
        JSONObject change = new JSONObject();
        change.put("oldPassword", "Reset0rd!");
        change.put("newPassword", PASSWORD);
        // Setting the password back to PASSWORD keeps the shared account usable by the other
        // tests.
        assertEquals(200, (int) post("/custom/update/login/password", change, token).getInteger("code"));
        assertNotNull(login(EMAIL, PASSWORD));
    }
}
