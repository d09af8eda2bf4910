package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.RSAUtil;
import com.crm.ucard.util.RsaUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the card issuer API (the WASABI_CARD config rows point here): the merchant
 * account, cardholders and their review, cards and the money on them, card, authorization and
 * 3DS transactions, work orders for physical cards and file uploads; the remittance part is in
 * WasabiRemittance. Requests are checked against the merchant's signature, answers are signed
 * with the stand-in's own key, card secrets go out encrypted for the merchant, and each change
 * of its own state is posted, signed, to the program's /wasabi/callback. State is in memory.
 * The static methods below make events happen for tests; /standin/wasabi/* does the same over
 * HTTP when the stand-in runs alone.
 */
public final class WasabiApi {

    private static final Logger log = LoggerFactory.getLogger(WasabiApi.class);

    /** The merchant's API key (apiKey in WASABI_CARD). */
    static final String MERCHANT_API_KEY = "ucard-merchant";
    static final String BASE = "/merchant/core/mcb";
    /** How long the issuer takes to finish what it answered as processing. */
    static final long DELAY_MS = 1500;
    static final Object LOCK = new Object();

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "wasabi-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);

    /** Balance per currency of the merchant's account at the issuer. */
    static final Map<String, BigDecimal> ACCOUNT = new TreeMap<>();
    private static final List<JSONObject> WALLET_DEPOSITS = new ArrayList<>();
    private static final Map<String, JSONObject> FILES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> HOLDERS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> CARDS = new LinkedHashMap<>();
    private static final List<JSONObject> TRANSACTIONS = new ArrayList<>();
    private static final List<JSONObject> AUTHORIZATIONS = new ArrayList<>();
    private static final List<JSONObject> THREE_DS = new ArrayList<>();
    private static final List<JSONObject> WORKS = new ArrayList<>();
    private static final Set<String> MERCHANT_ORDER_NOS = new HashSet<>();
    /** Whether holder reviews and remittances move on by themselves. */
    private static volatile boolean automatic = true;

    static {
        ACCOUNT.put("USD", new BigDecimal("100000.00"));
        ACCOUNT.put("USDT", new BigDecimal("0.00"));
    }

    /**
     * What a path does with a verified request body; its result is the answer's data.
     */
    interface Handler {
        Object handle(JSONObject body) throws Exception;
    }

    /**
     * A request the issuer turns down: answered with success false and the message.
     */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private WasabiApi() {
    }

    static void register(StandIn standIn) throws Exception {
        api(standIn, "/common/region", body -> WasabiTables.regions());
        api(standIn, "/common/city", body -> WasabiTables.cities(body.getString("country")));
        api(standIn, "/common/v2/city", body -> WasabiTables.citiesV2(body.getString("country")));
        api(standIn, "/common/mobileAreaCode", body -> WasabiTables.mobileAreaCodes());
        standIn.route(BASE + "/common/file/upload", request -> verified(request, "{}")
                ? call(body -> upload(request), null) : unsigned());
        api(standIn, "/work/submit", WasabiApi::workSubmit);
        api(standIn, "/work/list", WasabiApi::workList);
        api(standIn, "/account/info", body -> accounts());
        api(standIn, "/account/walletDeposit", WasabiApi::walletDeposit);
        api(standIn, "/account/walletDepositTransaction", body -> page(WALLET_DEPOSITS, body));
        api(standIn, "/card/v2/cardTypes", body -> WasabiTables.cardTypes());
        api(standIn, "/card/holder/occupations", body -> WasabiTables.occupations());
        api(standIn, "/card/holder/v2/create", WasabiApi::createHolder);
        api(standIn, "/card/holder/v2/update", WasabiApi::updateHolder);
        api(standIn, "/card/holder/query", body -> page(select(HOLDERS.values(), body, "holderId", "merchantOrderNo"), body));
        api(standIn, "/card/openCard", WasabiApi::openCard);
        api(standIn, "/card/physicalCard/activeCard", WasabiApi::activateCard);
        api(standIn, "/card/info", body -> cardInfo(card(body)));
        api(standIn, "/card/sensitive", body -> sensitive(card(body)));
        api(standIn, "/card/balanceInfo", body -> balance(card(body)));
        api(standIn, "/card/v2/freeze", body -> freeze(body, "Normal", "Freezing", "Freeze", "Freeze"));
        api(standIn, "/card/v2/unfreeze", body -> freeze(body, "Freeze", "UnFreezing", "Normal", "UnFreeze"));
        api(standIn, "/card/deposit", WasabiApi::deposit);
        api(standIn, "/card/withdraw", WasabiApi::withdraw);
        api(standIn, "/card/cancel", WasabiApi::cancel);
        api(standIn, "/card/physicalCard/updatePin", WasabiApi::updatePin);
        api(standIn, "/card/transaction", body -> page(select(TRANSACTIONS, body, "cardNo", "type", "merchantOrderNo", "orderNo"), body));
        api(standIn, "/card/authTransaction", WasabiApi::authorizations);
        api(standIn, "/card/third3dsTransaction", body -> page(select(THREE_DS, body, "cardNo", "type"), body));
        WasabiRemittance.register(standIn);

        command(standIn, "purchase", body -> purchase(body.getString("cardNo"), body.getBigDecimal("amount"),
                body.getString("merchantName"), body.getString("mcc"), body.getLong("transactionTime")));
        command(standIn, "3ds", body -> threeDs(body.getString("cardNo"), body.getString("type"),
                body.getString("merchantName"), body.getBigDecimal("amount")));
        command(standIn, "holder", body -> reviewHolder(body.getString("holder"), body.getString("status"), body.getString("description")));
        command(standIn, "block", body -> blockCard(body.getString("cardNo")));
        command(standIn, "fee", body -> feePatch(body.getString("tradeNo"), body.getBigDecimal("fee")));
        command(standIn, "remittance", body -> finishRemittance(body.getString("orderNo"), body.getString("status"), body.getString("reason")));
        command(standIn, "automatic", body -> {
            setAutomatic(body.getBooleanValue("on"));
            return automatic;
        });
    }

    // ---- protocol ----

    static void api(StandIn standIn, String path, Handler handler) {
        standIn.route(BASE + path, request -> {
            if (!verified(request, request.text())) {
                return unsigned();
            }
            JSONObject body = request.text().trim().isEmpty() ? null : JSON.parseObject(request.text());
            return call(handler, body == null ? new JSONObject() : body);
        });
    }

    private static boolean verified(StandIn.Request request, String signed) throws Exception {
        String signature = request.header("X-WSB-SIGNATURE");
        if (!MERCHANT_API_KEY.equals(request.header("X-WSB-API-KEY")) || signature == null) {
            return false;
        }
        return RsaUtils.verify(signed, Keys.WASABI_MERCHANT_PUBLIC_KEY, signature);
    }

    private static StandIn.Reply unsigned() throws Exception {
        return answer(false, 401, "signature verification failed", null);
    }

    static StandIn.Reply call(Handler handler, JSONObject body) throws Exception {
        synchronized (LOCK) {
            try {
                return answer(true, 200, "success", handler.handle(body));
            } catch (Refusal e) {
                log.info("card issuer stand-in refused: {}", e.getMessage());
                return answer(false, e.code, e.getMessage(), null);
            }
        }
    }

    private static StandIn.Reply answer(boolean success, int code, String msg, Object data) throws Exception {
        String text = JSON.toJSONString(WasabiTables.row("success", success, "code", code, "msg", msg, "data", data));
        return new StandIn.Reply(200, text).header("X-WSB-SIGNATURE", sign(text));
    }

    public static String sign(String text) throws Exception {
        return RsaUtils.signSHA256(text, Keys.WASABI_PRIVATE_KEY);
    }

    /**
     * A secret for the merchant only: RSA (PKCS#1 v1.5) under its public key, block by block, in
     * Base64.
     */
    static String encrypt(String text) {
        try {
            return RSAUtil.encryptByPublicKey(text, Keys.WASABI_MERCHANT_PUBLIC_KEY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the signed notification of a state change to the program, again a few times while
     * it does not take it (it may not have saved its own rows yet).
     */
    static void notifyProgram(String category, JSONObject record) {
        String text = JSON.toJSONString(record);
        SCHEDULER.execute(() -> send(category, text, 1));
    }

    private static void send(String category, String text, int attempt) {
        String answer = null;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("x-wsb-category", category);
            headers.put("x-wsb-signature", sign(text));
            headers.put("x-wsb-request-id", UUID.randomUUID().toString());
            answer = StandIn.postToProgram("/wasabi/callback", headers, text);
            if (JSON.parseObject(answer).getBooleanValue("success")) {
                log.info("card issuer notification {} taken: {}", category, text);
                return;
            }
        } catch (Exception e) {
            answer = e.toString();
        }
        log.info("card issuer notification {} not taken (attempt {}): {}", category, attempt, answer);
        if (attempt < 5) {
            SCHEDULER.schedule(() -> send(category, text, attempt + 1), 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs a change of state a little after the answer that announced it.
     */
    static void later(Runnable step) {
        SCHEDULER.schedule(() -> {
            synchronized (LOCK) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    log.error("card issuer stand-in step failed", e);
                }
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static void command(StandIn standIn, String name, Handler handler) {
        standIn.route("/standin/wasabi/" + name, request -> {
            try {
                JSONObject body = request.text().trim().isEmpty() ? new JSONObject() : JSON.parseObject(request.text());
                return StandIn.Reply.json(WasabiTables.row("code", 200, "msg", "success", "data", handler.handle(body)));
            } catch (IllegalArgumentException | IllegalStateException e) {
                return new StandIn.Reply(400, JSON.toJSONString(WasabiTables.row("code", 400, "msg", e.getMessage())));
            }
        });
    }

    // ---- shared helpers ----

    static String id(String prefix) {
        return prefix + SEQUENCE.incrementAndGet();
    }

    static Refusal refuse(String message) {
        return new Refusal(400, message);
    }

    /**
     * Takes the merchant's order number for a new order; each may be used once.
     */
    static String claim(JSONObject body) {
        String merchantOrderNo = body.getString("merchantOrderNo");
        if (merchantOrderNo == null || merchantOrderNo.trim().isEmpty()) {
            throw refuse("merchantOrderNo is required");
        }
        if (!MERCHANT_ORDER_NOS.add(merchantOrderNo)) {
            throw refuse("merchantOrderNo already used: " + merchantOrderNo);
        }
        return merchantOrderNo;
    }

    static BigDecimal positive(JSONObject body, String name) {
        BigDecimal amount = body.getBigDecimal(name);
        if (amount == null || amount.signum() <= 0) {
            throw refuse(name + " must be greater than zero");
        }
        return amount;
    }

    static void debit(String currency, BigDecimal amount) {
        BigDecimal balance = ACCOUNT.get(currency);
        if (balance == null || balance.compareTo(amount) < 0) {
            throw refuse("insufficient merchant balance in " + currency);
        }
        ACCOUNT.put(currency, balance.subtract(amount));
    }

    static void credit(String currency, BigDecimal amount) {
        ACCOUNT.merge(currency, amount, BigDecimal::add);
    }

    /**
     * The rows whose named fields equal the request's values, where the request gives them.
     */
    static List<JSONObject> select(Iterable<JSONObject> rows, JSONObject body, String... names) {
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject row : rows) {
            boolean match = true;
            for (String name : names) {
                String wanted = body.getString(name);
                match &= wanted == null || wanted.isEmpty() || wanted.equals(row.getString(name));
            }
            if (match) {
                selected.add(row);
            }
        }
        return selected;
    }

    /**
     * One page of the rows, newest first: {total, pageNum, pageSize, records}.
     */
    static JSONObject page(List<JSONObject> rows, JSONObject body) {
        int pageNum = Math.max(1, body.getIntValue("pageNum"));
        int pageSize = body.getIntValue("pageSize") > 0 ? body.getIntValue("pageSize") : 10;
        JSONArray records = new JSONArray();
        for (int i = rows.size() - 1 - (pageNum - 1) * pageSize; i >= 0 && records.size() < pageSize; i--) {
            records.add(rows.get(i));
        }
        return WasabiTables.row("total", rows.size(), "pageNum", pageNum, "pageSize", pageSize, "records", records);
    }

    // ---- files and the merchant account ----

    private static JSONObject upload(StandIn.Request request) {
        String contentType = request.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw refuse("multipart form expected");
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        JSONObject file = null;
        String category = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (headers.contains("name=\"file\"")) {
                int name = headers.indexOf("filename=\"");
                file = WasabiTables.row("fileId", id("WF"),
                        "fileName", name < 0 ? "file" : headers.substring(name + 10, headers.indexOf('"', name + 10)),
                        "size", content.length());
            } else if (headers.contains("name=\"category\"")) {
                category = content;
            }
        }
        if (file == null || file.getIntValue("size") == 0) {
            throw refuse("file is required");
        }
        file.put("category", category);
        FILES.put(file.getString("fileId"), file);
        return WasabiTables.row("fileId", file.getString("fileId"));
    }

    private static JSONArray accounts() {
        JSONArray list = new JSONArray();
        ACCOUNT.forEach((currency, balance) -> list.add(WasabiTables.row("currency", currency, "balance", balance)));
        return list;
    }

    private static JSONObject walletDeposit(JSONObject body) {
        String currency = body.getString("currency");
        if (!ACCOUNT.containsKey(currency)) {
            throw refuse("currency not supported: " + currency);
        }
        BigDecimal amount = positive(body, "amount");
        String merchantOrderNo = body.containsKey("merchantOrderNo") ? claim(body) : null;
        credit(currency, amount);
        JSONObject deposit = WasabiTables.row("orderNo", id("WD"), "merchantOrderNo", merchantOrderNo, "currency", currency,
                "amount", amount, "status", "success", "transactionTime", System.currentTimeMillis());
        WALLET_DEPOSITS.add(deposit);
        return deposit;
    }

    // ---- cardholders ----

    private static JSONObject createHolder(JSONObject body) {
        JSONObject cardType = WasabiTables.cardType(body.getLong("cardTypeId"));
        if (cardType == null || !cardType.getJSONObject("metadata").getBooleanValue("needCardHolder")) {
            throw refuse("card type takes no cardholder: " + body.get("cardTypeId"));
        }
        String merchantOrderNo = claim(body);
        JSONObject holder = new JSONObject(true);
        holder.put("holderId", id("WH"));
        holder.put("merchantOrderNo", merchantOrderNo);
        holder.put("cardTypeId", cardType.getLong("cardTypeId"));
        holder.put("cardHolderModel", body.getString("cardHolderModel") == null
                ? cardType.getJSONObject("metadata").getString("cardHolderModel") : body.getString("cardHolderModel"));
        holder.put("createTime", System.currentTimeMillis());
        fillHolder(holder, body);
        HOLDERS.put(holder.getString("holderId"), holder);
        return review(holder);
    }

    private static JSONObject updateHolder(JSONObject body) {
        JSONObject holder = HOLDERS.get(body.getString("holderId"));
        if (holder == null) {
            throw refuse("holder not found: " + body.getString("holderId"));
        }
        if ("wait_audit".equals(holder.getString("status"))) {
            throw refuse("holder is under review");
        }
        fillHolder(holder, body);
        return review(holder);
    }

    private static void fillHolder(JSONObject holder, JSONObject body) {
        for (String name : new String[]{"firstName", "lastName", "email", "areaCode", "mobile", "country", "idType",
                "idFrontId", "idBackId", "idHoldId", "mailingCountry", "mailingTown", "mailingPostCode", "mailingAddress"}) {
            if (body.getString(name) != null) {
                holder.put(name, body.getString(name));
            }
        }
        if (isBlank(holder.getString("firstName")) || isBlank(holder.getString("lastName"))) {
            throw refuse("holder first and last name are required");
        }
        if ("B2C".equals(holder.getString("cardHolderModel"))) {
            for (String name : new String[]{"idFrontId", "idBackId", "idHoldId"}) {
                if (!FILES.containsKey(holder.getString(name))) {
                    throw refuse(name + " is not an uploaded file");
                }
            }
        }
    }

    /**
     * Puts the holder under review; the review ends by itself when automatic, after a check of
     * the holder's region against the card type.
     */
    private static JSONObject review(JSONObject holder) {
        holder.put("status", "wait_audit");
        holder.put("statusFlowLocation", "review");
        holder.put("description", "under review");
        holder.put("respMsg", null);
        if (automatic) {
            later(() -> {
                if (!"wait_audit".equals(holder.getString("status"))) {
                    return;
                }
                JSONObject cardType = WasabiTables.cardType(holder.getLong("cardTypeId"));
                String country = holder.getString("country");
                if (!isBlank(country) && !WasabiTables.servesRegion(cardType, country)) {
                    decide(holder, "reject", "region not served by the card type: " + country);
                } else {
                    decide(holder, "pass_audit", "approved");
                }
            });
        }
        return holder;
    }

    private static void decide(JSONObject holder, String status, String description) {
        holder.put("status", status);
        holder.put("statusFlowLocation", "completed");
        holder.put("description", description);
        holder.put("respMsg", description);
        notifyProgram("card_holder", holder);
    }

    // ---- cards ----

    private static JSONObject card(JSONObject body) {
        JSONObject card = CARDS.get(body.getString("cardNo"));
        if (card == null) {
            throw refuse("card not found: " + body.getString("cardNo"));
        }
        return card;
    }

    /**
     * A card that money can move on: normal, not blocked.
     */
    private static JSONObject usableCard(JSONObject body) {
        JSONObject card = card(body);
        if (!"Normal".equals(card.getString("status")) || card.getBooleanValue("blocked")) {
            throw refuse("card is " + card.getString("status") + (card.getBooleanValue("blocked") ? " and blocked" : ""));
        }
        return card;
    }

    private static JSONArray openCard(JSONObject body) {
        JSONObject cardType = WasabiTables.cardType(body.getLong("cardTypeId"));
        if (cardType == null) {
            throw refuse("card type not supported: " + body.get("cardTypeId"));
        }
        JSONObject holder = HOLDERS.get(body.getString("holderId"));
        if (cardType.getJSONObject("metadata").getBooleanValue("needCardHolder")) {
            if (holder == null || !cardType.getLong("cardTypeId").equals(holder.getLong("cardTypeId"))) {
                throw refuse("holder not found for the card type: " + body.getString("holderId"));
            }
            if (!"pass_audit".equals(holder.getString("status"))) {
                throw refuse("holder has not passed review");
            }
        }
        String cardNumber = body.getString("cardNumber");
        if (isBlank(cardNumber)) {
            cardNumber = newCardNumber(cardType.getString("bin"));
        } else if (!cardNumber.matches("\\d{16}")) {
            throw refuse("card number must be 16 digits");
        } else if (!select(CARDS.values(), WasabiTables.row("cardNumber", cardNumber), "cardNumber").isEmpty()) {
            throw refuse("card number already issued");
        }
        BigDecimal amount = body.getBigDecimal("amount") == null ? BigDecimal.ZERO : body.getBigDecimal("amount");
        if (amount.signum() < 0) {
            throw refuse("amount must not be negative");
        }
        String merchantOrderNo = claim(body);
        debit("USD", amount);
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 3);
        JSONObject card = WasabiTables.row("cardNo", id("WC"), "cardTypeId", cardType.getLong("cardTypeId"),
                "type", cardType.getString("type"), "holderId", holder == null ? null : holder.getString("holderId"),
                "merchantOrderNo", merchantOrderNo, "cardNumber", cardNumber,
                "cvv", String.format("%03d", ThreadLocalRandom.current().nextInt(1000)),
                "expireDate", String.format("%02d/%02d", expiry.get(Calendar.MONTH) + 1, expiry.get(Calendar.YEAR) % 100),
                "currency", "USD", "balance", amount, "status", "Pending", "blocked", false, "remark", null,
                "createTime", System.currentTimeMillis());
        CARDS.put(card.getString("cardNo"), card);
        JSONObject transaction = transaction(card, "create", merchantOrderNo, amount);
        later(() -> {
            boolean physical = "Physical".equals(card.getString("type"));
            card.put("status", physical ? "UnActivated" : "Normal");
            if (physical) {
                JSONObject code = threeDsRecord(card, "activation_code", null, null);
                card.put("activationCode", code.getString("plain"));
                WORKS.add(WasabiTables.row("workId", id("WW"), "cardNo", card.getString("cardNo"), "type", "physical_card",
                        "logisticsStatus", "1", "createTime", System.currentTimeMillis()));
            }
            finish(transaction, "success");
            if (physical) {
                notifyProgram("card_3ds", THREE_DS.get(THREE_DS.size() - 1));
            }
        });
        JSONArray answer = new JSONArray();
        answer.add(view(transaction, "orderNo", "merchantOrderNo", "cardNo", "status"));
        return answer;
    }

    private static String newCardNumber(String bin) {
        while (true) {
            StringBuilder number = new StringBuilder(bin);
            while (number.length() < 15) {
                number.append(ThreadLocalRandom.current().nextInt(10));
            }
            int sum = 0;
            for (int i = 0; i < 15; i++) {
                int digit = number.charAt(14 - i) - '0';
                sum += i % 2 == 0 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
            }
            number.append((10 - sum % 10) % 10);
            if (select(CARDS.values(), WasabiTables.row("cardNumber", number.toString()), "cardNumber").isEmpty()) {
                return number.toString();
            }
        }
    }

    private static JSONObject activateCard(JSONObject body) {
        JSONObject card = card(body);
        if (!"Physical".equals(card.getString("type")) || !"UnActivated".equals(card.getString("status"))) {
            throw refuse("card is not a physical card waiting for activation");
        }
        String merchantOrderNo = claim(body);
        card.put("status", "Activating");
        later(() -> {
            card.put("status", "Normal");
            notifyProgram("physical_card", WasabiTables.row("cardNo", card.getString("cardNo"),
                    "merchantOrderNo", merchantOrderNo, "status", "success", "remark", "activated",
                    "description", "the physical card is active"));
        });
        return WasabiTables.row("orderNo", id("WO"), "merchantOrderNo", merchantOrderNo, "cardNo", card.getString("cardNo"),
                "status", "processing");
    }

    private static JSONObject cardInfo(JSONObject card) {
        return view(card, "cardNo", "cardTypeId", "type", "holderId", "currency", "status", "blocked", "remark", "createTime");
    }

    private static JSONObject sensitive(JSONObject card) {
        return WasabiTables.row("cardNo", card.getString("cardNo"), "cardNumber", encrypt(card.getString("cardNumber")),
                "cvv", encrypt(card.getString("cvv")), "expireDate", encrypt(card.getString("expireDate")),
                "activateUrl", encrypt("http://127.0.0.1:" + StandIn.HTTP_PORT + "/card/activate/" + card.getString("cardNo")));
    }

    private static JSONObject balance(JSONObject card) {
        return WasabiTables.row("cardNo", card.getString("cardNo"), "currency", card.getString("currency"),
                "amount", card.getBigDecimal("balance"), "availableAmount", card.getBigDecimal("balance"));
    }

    /**
     * Freeze and unfreeze: the card moves from one status through a passing one to the next.
     */
    private static JSONObject freeze(JSONObject body, String from, String passing, String to, String type) {
        JSONObject card = card(body);
        if (!from.equals(card.getString("status")) || card.getBooleanValue("blocked")) {
            throw refuse("card is " + card.getString("status") + ", not " + from);
        }
        String merchantOrderNo = claim(body);
        card.put("status", passing);
        JSONObject transaction = transaction(card, type, merchantOrderNo, BigDecimal.ZERO);
        later(() -> {
            card.put("status", to);
            finish(transaction, "success");
        });
        return view(transaction, "orderNo", "merchantOrderNo", "cardNo", "status");
    }

    private static JSONObject deposit(JSONObject body) {
        JSONObject card = usableCard(body);
        BigDecimal amount = positive(body, "amount");
        String merchantOrderNo = claim(body);
        debit("USD", amount);
        card.put("balance", card.getBigDecimal("balance").add(amount));
        return moneyAnswer(transaction(card, "deposit", merchantOrderNo, amount));
    }

    private static JSONObject withdraw(JSONObject body) {
        JSONObject card = usableCard(body);
        BigDecimal amount = positive(body, "amount");
        if (card.getBigDecimal("balance").compareTo(amount) < 0) {
            throw refuse("insufficient card balance");
        }
        String merchantOrderNo = claim(body);
        card.put("balance", card.getBigDecimal("balance").subtract(amount));
        credit("USD", amount);
        return moneyAnswer(transaction(card, "withdraw", merchantOrderNo, amount));
    }

    private static JSONObject cancel(JSONObject body) {
        JSONObject card = card(body);
        if ("cancel".equals(card.getString("status")) || "Cancelling".equals(card.getString("status"))) {
            throw refuse("card is already cancelled");
        }
        String merchantOrderNo = claim(body);
        card.put("status", "Cancelling");
        JSONObject transaction = transaction(card, "cancel", merchantOrderNo, card.getBigDecimal("balance"));
        later(() -> {
            credit("USD", card.getBigDecimal("balance"));
            card.put("balance", BigDecimal.ZERO);
            card.put("status", "cancel");
            finish(transaction, "success");
        });
        return moneyAnswer(transaction);
    }

    private static JSONObject updatePin(JSONObject body) {
        JSONObject card = usableCard(body);
        if (!"Physical".equals(card.getString("type"))) {
            throw refuse("only a physical card has a PIN");
        }
        String pin = body.getString("pin");
        if (pin == null || !pin.matches("\\d{4,6}")) {
            throw refuse("pin must be 4 to 6 digits");
        }
        JSONObject transaction = transaction(card, "update_pin", claim(body), BigDecimal.ZERO);
        later(() -> {
            card.put("pin", pin);
            finish(transaction, "success");
        });
        return view(transaction, "orderNo", "merchantOrderNo", "cardNo", "status");
    }

    /**
     * A card transaction of the type, processing until the issuer finishes it.
     */
    private static JSONObject transaction(JSONObject card, String type, String merchantOrderNo, BigDecimal amount) {
        JSONObject transaction = WasabiTables.row("orderNo", id("WO"), "merchantOrderNo", merchantOrderNo,
                "cardNo", card.getString("cardNo"), "type", type, "status", "processing", "amount", amount,
                "receivedAmount", amount, "fee", BigDecimal.ZERO, "currency", card.getString("currency"),
                "transactionTime", System.currentTimeMillis(), "remark", null);
        TRANSACTIONS.add(transaction);
        return transaction;
    }

    private static void finish(JSONObject transaction, String status) {
        transaction.put("status", status);
        transaction.put("transactionTime", System.currentTimeMillis());
        notifyProgram("card_transaction", transaction);
    }

    /**
     * The answer to a money movement; the issuer books it at once and reports it done shortly.
     */
    private static JSONObject moneyAnswer(JSONObject transaction) {
        later(() -> finish(transaction, "success"));
        return view(transaction, "orderNo", "merchantOrderNo", "cardNo", "amount", "receivedAmount", "currency",
                "status", "transactionTime");
    }

    private static JSONObject authorizations(JSONObject body) {
        Long start = body.getLong("startTime");
        Long end = body.getLong("endTime");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : select(AUTHORIZATIONS, body, "cardNo")) {
            long time = row.getLongValue("transactionTime");
            if ((start == null || time >= start) && (end == null || time <= end)) {
                rows.add(row);
            }
        }
        return page(rows, body);
    }

    private static JSONObject threeDsRecord(JSONObject card, String type, String merchantName, BigDecimal amount) {
        String value;
        long valid;
        if ("auth_url".equals(type)) {
            value = "http://127.0.0.1:" + StandIn.HTTP_PORT + "/3ds/" + id("WA");
            valid = 10 * 60 * 1000L;
        } else if ("third_3ds_otp".equals(type) || "activation_code".equals(type)) {
            value = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            valid = "activation_code".equals(type) ? 30L * 24 * 60 * 60 * 1000 : 5 * 60 * 1000L;
        } else {
            throw new IllegalArgumentException("unknown 3DS type: " + type);
        }
        long now = System.currentTimeMillis();
        JSONObject record = WasabiTables.row("cardNo", card.getString("cardNo"), "type", type, "values", encrypt(value),
                "merchantName", merchantName, "amount", amount, "currency", card.getString("currency"),
                "transactionTime", now, "expirationTime", now + valid);
        THREE_DS.add(record);
        JSONObject plain = (JSONObject) record.clone();
        plain.put("plain", value);
        return plain;
    }

    // ---- work orders ----

    private static JSONObject workSubmit(JSONObject body) {
        JSONObject card = card(body);
        if (!"Physical".equals(card.getString("type"))) {
            throw refuse("work orders are for physical cards");
        }
        for (JSONObject work : select(WORKS, body, "cardNo")) {
            if (!"4".equals(work.getString("logisticsStatus"))) {
                throw refuse("card already has an open work order");
            }
        }
        JSONObject work = WasabiTables.row("workId", id("WW"), "cardNo", card.getString("cardNo"), "type", "physical_card",
                "logisticsStatus", "1", "createTime", System.currentTimeMillis());
        WORKS.add(work);
        return work;
    }

    /**
     * The work orders asked for; each time they are looked at, the parcels have moved on a stage
     * (1 made, 2 shipped, 3 on the way, 4 received).
     */
    private static JSONObject workList(JSONObject body) {
        List<JSONObject> works = select(WORKS, body, "cardNo");
        for (JSONObject work : works) {
            int stage = work.getIntValue("logisticsStatus");
            if (stage < 4) {
                work.put("logisticsStatus", String.valueOf(stage + 1));
                notifyProgram("work", work);
            }
        }
        return page(works, body);
    }

    // ---- events for tests ----

    /**
     * Lets holder reviews and remittances move on by themselves (the default), or leaves them to
     * reviewHolder and finishRemittance.
     */
    public static void setAutomatic(boolean on) {
        automatic = on;
    }

    static boolean automatic() {
        return automatic;
    }

    /**
     * Ends the review of the holder (by holder id or merchant order number) with pass_audit or
     * reject, and notifies.
     */
    public static JSONObject reviewHolder(String holder, String status, String description) {
        if (!"pass_audit".equals(status) && !"reject".equals(status)) {
            throw new IllegalArgumentException("status must be pass_audit or reject");
        }
        synchronized (LOCK) {
            for (JSONObject row : HOLDERS.values()) {
                if (row.getString("holderId").equals(holder) || row.getString("merchantOrderNo").equals(holder)) {
                    decide(row, status, description == null ? status : description);
                    return (JSONObject) row.clone();
                }
            }
        }
        throw new IllegalArgumentException("holder not found: " + holder);
    }

    /**
     * A purchase at a merchant: approved when the card is normal, its type takes the merchant's
     * category and the balance covers it; recorded and notified either way.
     */
    public static JSONObject purchase(String cardNo, BigDecimal amount, String merchantName, String mcc, Long transactionTime) {
        if (amount == null || amount.signum() <= 0) {
            throw new IllegalArgumentException("amount must be greater than zero");
        }
        synchronized (LOCK) {
            JSONObject card = knownCard(cardNo);
            String category = mcc == null ? "5999" : mcc;
            String declined = !"Normal".equals(card.getString("status")) || card.getBooleanValue("blocked")
                    ? "card is " + card.getString("status")
                    : WasabiTables.cardType(card.getLong("cardTypeId")).getJSONArray("risk").contains(category)
                    ? "merchant category not allowed: " + category
                    : card.getBigDecimal("balance").compareTo(amount) < 0 ? "insufficient balance" : null;
            if (declined == null) {
                card.put("balance", card.getBigDecimal("balance").subtract(amount));
            }
            JSONObject authorization = WasabiTables.row("tradeNo", id("WT"), "cardNo", cardNo, "type", "auth",
                    "status", declined == null ? "success" : "fail", "amount", amount, "currency", card.getString("currency"),
                    "fee", BigDecimal.ZERO, "remark", declined,
                    "transactionTime", transactionTime == null ? System.currentTimeMillis() : transactionTime,
                    "merchantData", WasabiTables.row("merchantName", merchantName == null ? "Stand-in Store" : merchantName,
                            "mcc", category, "country", "US", "city", "New York"));
            AUTHORIZATIONS.add(authorization);
            notifyProgram("card_auth_transaction", authorization);
            return (JSONObject) authorization.clone();
        }
    }

    /**
     * A fee charged afterwards on an approved authorization (by its trade number): taken from the
     * card's balance, added to the authorization, and notified.
     */
    public static JSONObject feePatch(String tradeNo, BigDecimal fee) {
        if (fee == null || fee.signum() <= 0) {
            throw new IllegalArgumentException("fee must be greater than zero");
        }
        synchronized (LOCK) {
            for (JSONObject authorization : AUTHORIZATIONS) {
                if (authorization.getString("tradeNo").equals(tradeNo) && "success".equals(authorization.getString("status"))) {
                    JSONObject card = knownCard(authorization.getString("cardNo"));
                    card.put("balance", card.getBigDecimal("balance").subtract(fee));
                    authorization.put("fee", authorization.getBigDecimal("fee").add(fee));
                    JSONObject patch = WasabiTables.row("tradeNo", tradeNo, "cardNo", card.getString("cardNo"), "fee", fee,
                            "currency", card.getString("currency"));
                    notifyProgram("card_fee_patch", patch);
                    return patch;
                }
            }
        }
        throw new IllegalArgumentException("approved authorization not found: " + tradeNo);
    }

    /**
     * A 3DS event on the card (third_3ds_otp, auth_url or activation_code); the answer holds
     * the plain value under "plain".
     */
    public static JSONObject threeDs(String cardNo, String type, String merchantName, BigDecimal amount) {
        synchronized (LOCK) {
            JSONObject card = knownCard(cardNo);
            JSONObject record = threeDsRecord(card, type, merchantName, amount);
            if ("activation_code".equals(type)) {
                card.put("activationCode", record.getString("plain"));
            }
            notifyProgram("card_3ds", THREE_DS.get(THREE_DS.size() - 1));
            return record;
        }
    }

    /**
     * Blocks the card for risk, and notifies.
     */
    public static JSONObject blockCard(String cardNo) {
        synchronized (LOCK) {
            JSONObject card = knownCard(cardNo);
            card.put("blocked", true);
            card.put("status", "blocked");
            JSONObject transaction = transaction(card, "blocked", null, BigDecimal.ZERO);
            finish(transaction, "success");
            return (JSONObject) transaction.clone();
        }
    }

    /**
     * Ends a processing remittance with success or fail, and notifies.
     */
    public static JSONObject finishRemittance(String orderNo, String status, String reason) {
        synchronized (LOCK) {
            return WasabiRemittance.finish(orderNo, status, reason);
        }
    }

    /**
     * The status the issuer holds for the card (Pending, UnActivated, Activating, Normal, ...).
     */
    public static String cardStatus(String cardNo) {
        synchronized (LOCK) {
            return knownCard(cardNo).getString("status");
        }
    }

    private static JSONObject knownCard(String cardNo) {
        JSONObject card = CARDS.get(cardNo);
        if (card == null) {
            throw new IllegalArgumentException("card not found: " + cardNo);
        }
        return card;
    }

    static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static boolean uploaded(String fileId) {
        return FILES.containsKey(fileId);
    }

    static JSONObject view(JSONObject row, String... names) {
        JSONObject view = new JSONObject(true);
        for (String name : names) {
            view.put(name, row.get(name));
        }
        return view;
    }
}
