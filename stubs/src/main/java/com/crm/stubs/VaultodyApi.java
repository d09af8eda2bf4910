package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the crypto custody API (its config row, VAULTODY, points here): one vault on one
 * network. It checks the HMAC headers of each request, issues deposit addresses and links them,
 * holds what is deposited to them and sends the token transactions it is asked for while the
 * vault holds enough. It tells the program of each deposit (on a call to deposit, or a POST of
 * {address, amount, currency} to /vaultody/deposit) and of each finished withdrawal (a little
 * after the request, on its own thread) with a callback to /vaultody/callback signed with the
 * webhooks secret. State is kept in memory.
 */
public final class VaultodyApi {

    private static final Logger log = LoggerFactory.getLogger(VaultodyApi.class);

    static final String VAULT_ID = "ucard-vault";
    static final String NETWORK = "testnet";
    private static final String[] BLOCKCHAINS = {"tron", "ethereum", "binance-smart-chain"};

    /** issued address to its blockchain */
    private static final Map<String, String> ADDRESSES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> LINKED = new ConcurrentHashMap<>();
    /** what the vault holds, by blockchain and token */
    private static final Map<String, BigDecimal> HOLDINGS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService LATER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vaultody-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private VaultodyApi() {
    }

    /**
     * What a path does with a request whose signature is good: its answer, or null for an
     * address the vault does not hold.
     */
    private interface Handler {
        Object handle(JSONObject body) throws Exception;
    }

    static void register(StandIn standIn) throws Exception {
        for (String blockchain : BLOCKCHAINS) {
            String base = "/vaults/" + VAULT_ID + "/" + blockchain + "/" + NETWORK;
            standIn.route(base + "/addresses", request -> signed(request, body -> {
                String address = newAddress(blockchain);
                ADDRESSES.put(address, blockchain);
                JSONObject answer = new JSONObject();
                answer.put("address", address);
                answer.put("label", body.getString("label"));
                return answer;
            }));
            standIn.route(base + "/link-address", request -> signed(request, body -> {
                String address = body.getString("address");
                if (!blockchain.equals(ADDRESSES.get(address))) {
                    return null;
                }
                LINKED.put(address, true);
                JSONObject answer = new JSONObject();
                answer.put("address", address);
                answer.put("linked", true);
                return answer;
            }));
            standIn.route(base + "/token-transaction-requests", request -> signed(request, body -> {
                JSONObject transaction = event("withdrawal", blockchain, body.getString("recipient"),
                        body.getBigDecimal("amount"), body.getString("token"));
                transaction.put("requestId", hex(16));
                transaction.put("note", body.getString("note"));
                LATER.schedule(() -> send(transaction), 300, TimeUnit.MILLISECONDS);
                JSONObject answer = new JSONObject();
                answer.put("requestId", transaction.getString("requestId"));
                answer.put("status", "pending");
                return answer;
            }));
        }
        // a command, not a path of the custodian's API: a deposit to one of the vault's addresses
        standIn.route("/vaultody/deposit", request -> {
            JSONObject body = JSON.parseObject(request.text());
            return StandIn.Reply.json(deposit(body.getString("address"), body.getBigDecimal("amount"), body.getString("currency")));
        });
    }

    /**
     * A deposit of the amount of the token to an address the vault issued; the program's answer
     * to the callback.
     */
    public static String deposit(String address, BigDecimal amount, String currency) throws Exception {
        String blockchain = ADDRESSES.get(address);
        if (blockchain == null) {
            throw new IllegalArgumentException("not an address of the vault: " + address);
        }
        HOLDINGS.merge(blockchain + "/" + currency, amount, BigDecimal::add);
        return callback(event("deposit", blockchain, address, amount, currency));
    }

    public static boolean linked(String address) {
        return LINKED.containsKey(address);
    }

    /**
     * Signs the event with the webhooks secret and posts it to the program; its answer.
     */
    public static String callback(JSONObject event) throws Exception {
        String body = event.toJSONString();
        return StandIn.postToProgram("/vaultody/callback",
                Collections.singletonMap("x-signature", sign(body, Keys.VAULTODY_WEBHOOKS_SECRET)), body);
    }

    /**
     * Sends a requested transaction if the vault holds enough, and tells the program how it went,
     * trying again a few times while the program does not take the callback.
     */
    private static void send(JSONObject transaction) {
        String holding = transaction.getString("blockchain") + "/" + transaction.getString("currency");
        BigDecimal amount = transaction.getBigDecimal("amount");
        boolean sent = HOLDINGS.getOrDefault(holding, BigDecimal.ZERO).compareTo(amount) >= 0;
        if (sent) {
            HOLDINGS.merge(holding, amount.negate(), BigDecimal::add);
        }
        transaction.put("status", sent ? "success" : "failed");
        for (int attempt = 0; attempt < 10; attempt++) {
            try {
                String answer = callback(transaction);
                if (JSON.parseObject(answer).getIntValue("code") == 200) {
                    return;
                }
                log.info("vaultody callback for {} not taken: {}", transaction.getString("requestId"), answer);
                Thread.sleep(500);
            } catch (Exception e) {
                log.error("vaultody callback for {} failed", transaction.getString("requestId"), e);
                return;
            }
        }
    }

    private static StandIn.Reply signed(StandIn.Request request, Handler handler) throws Exception {
        String message = request.header("x-api-timestamp") + "POST" + request.path + request.text() + "{}";
        if (!Keys.VAULTODY_API_KEY.equals(request.header("x-api-key"))
                || !Keys.VAULTODY_PASSPHRASE.equals(request.header("x-api-passphrase"))
                || !sign(message, Keys.VAULTODY_API_SECRET).equals(request.header("x-api-sign"))) {
            return new StandIn.Reply(401, "{\"error\":\"wrong key, passphrase or signature\"}");
        }
        Object answer = handler.handle(JSON.parseObject(request.text()));
        return answer == null ? new StandIn.Reply(404, "{\"error\":\"no such address in the vault\"}") : StandIn.Reply.json(answer);
    }

    private static JSONObject event(String name, String blockchain, String address, BigDecimal amount, String currency) {
        JSONObject event = new JSONObject();
        event.put("event", name);
        event.put("transactionId", hex(32));
        event.put("blockchain", blockchain);
        event.put("address", address);
        event.put("amount", amount);
        event.put("currency", currency);
        return event;
    }

    private static String newAddress(String blockchain) {
        // A tron address here is "T" followed by 40 hex digits. A real Tron address is 34
        // Base58Check characters, so any check that decodes the address format rejects it. The
        // "0x" plus 40 hex digits given for the other chains has the shape of a real EVM address.
        return ("tron".equals(blockchain) ? "T" : "0x") + hex(20);
    }

    private static String hex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        StringBuilder sb = new StringBuilder();
        for (byte b : random) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Base64 HMAC-SHA256 of the text under the Base64 secret.
     */
    private static String sign(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
