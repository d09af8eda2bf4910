/*
 * Every signed route goes through api(), which checks merchantId, timestamp and the RSA signature
 * (401 on failure) before call() runs the handler; a Refusal becomes success false with code 400.
 * Handlers, the delayed steps from later() and purchase() all hold one lock, so their changes to
 * the in-memory tables never overlap. Notifications are posted off the lock on a two-thread daemon
 * scheduler; an answer without code 0, or a failed post, is retried every two seconds up to five
 * attempts in all. Application, card, file, trade and transfer numbers all come from one counter
 * seeded from the clock times 1000. The upload route signs only merchantId and timestamp, because
 * its other content arrives as multipart form fields.
 */
package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.crm.ucard.util.RsaUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the second card provider API (the UCARD_CARD config row points here): card types,
 * the merchant account, merchant users and their KYC, card applications, cards (activate,
 * recharge, balance, freeze, PIN reset, transactions), transfers abroad with their review, and
 * file uploads. Every request carries merchantId, timestamp, data and sign, the SHA256withRSA
 * signature of the rest as JSON with sorted keys under the merchant key; answers and
 * notifications are signed the same way with the stand-in's own key. Each change of a card or
 * an order is posted, signed, to the program's /ucard/manager/callback/notify a moment after
 * the answer that started it. State is in memory; purchase() and notification() serve tests.
 */
public final class UcardProviderApi {

    private static final Logger log = LoggerFactory.getLogger(UcardProviderApi.class);

    /** The merchant's id at the provider (merchantId in UCARD_CARD). */
    static final String MERCHANT_ID = "UCARD-M-0001";
    static final String BASE = "/provider/ucard";
    static final String NOTIFY_PATH = "/ucard/manager/callback/notify";
    /** How long the provider takes to finish what it answered as processing. */
    static final long DELAY_MS = 1500;
    /** Transfers of this amount or more wait for documents before they are paid. */
    static final BigDecimal REVIEW_AMOUNT = new BigDecimal("500");
    private static final Object LOCK = new Object();

    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "ucard-provider-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() * 1000);

    private static final Map<String, BigDecimal> ACCOUNT = new TreeMap<>();
    private static final Map<String, JSONObject> CARD_TYPES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> BANKS = new LinkedHashMap<>();
    /** Units of each currency for one USD. */
    private static final Map<String, BigDecimal> RATES = new TreeMap<>();
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> FILES = new LinkedHashMap<>();
    private static final Map<String, List<JSONObject>> ATTACHMENTS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> KYC = new LinkedHashMap<>();
    private static final Map<String, JSONObject> APPLICATIONS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> CARDS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> RECHARGES = new LinkedHashMap<>();
    private static final List<JSONObject> TRANSACTIONS = new ArrayList<>();
    private static final Map<Long, JSONObject> TRANSFERS = new LinkedHashMap<>();

    static {
        ACCOUNT.put("USD", new BigDecimal("100000.00"));
        // type "1" is a physical card, activated after it arrives; "0" and "2" are virtual
        cardType(1, 20001, "0", "10", "5000", "1.00", "1.50");
        cardType(2, 20002, "2", "10", "10000", "0.50", "1.00");
        cardType(3, 20003, "1", "10", "5000", "2.00", "1.00");
        bank("CHASUS33", "JPMorgan Chase", "US", "USD");
        bank("BARCGB22", "Barclays", "GB", "GBP");
        bank("HSBCHKHH", "HSBC Hong Kong", "HK", "HKD");
        bank("DBSSSGSG", "DBS Bank", "SG", "SGD");
        RATES.put("USD", BigDecimal.ONE);
        RATES.put("GBP", new BigDecimal("0.79"));
        RATES.put("HKD", new BigDecimal("7.80"));
        RATES.put("SGD", new BigDecimal("1.35"));
        RATES.put("EUR", new BigDecimal("0.92"));
    }

    /**
     * What a path does with a verified request's data; its result is the answer's data.
     */
    interface Handler {
        Object handle(JSONObject data) throws Exception;
    }

    /**
     * A request the provider turns down: answered with success false and the message.
     */
    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private UcardProviderApi() {
    }

    static void register(StandIn standIn) throws Exception {
        api(standIn, "/card/types", data -> new JSONArray(new ArrayList<>(CARD_TYPES.values())));
        api(standIn, "/merchant/account", data -> accounts());
        api(standIn, "/user/register", UcardProviderApi::registerUser);
        api(standIn, "/user/update", UcardProviderApi::updateUser);
        standIn.route(BASE + "/file/upload", UcardProviderApi::upload);
        api(standIn, "/kyc/attachment", UcardProviderApi::attach);
        api(standIn, "/kyc/submit", UcardProviderApi::submitKyc);
        api(standIn, "/kyc/status", data -> WasabiApi.view(kyc(data), "status", "statusDesc"));
        api(standIn, "/card/apply", UcardProviderApi::apply);
        api(standIn, "/card/apply/status", UcardProviderApi::applyStatus);
        api(standIn, "/card/activate", UcardProviderApi::activate);
        api(standIn, "/card/recharge/estimate", data -> estimate(card(data), data.getBigDecimal("amount")));
        api(standIn, "/card/recharge", UcardProviderApi::recharge);
        api(standIn, "/card/recharge/order", data -> found(RECHARGES, data.getString("merchantOrderNo"), "order"));
        api(standIn, "/card/recharge/orders", data -> page(select(RECHARGES.values(), "cardNo", card(data).getString("cardNo")), data));
        api(standIn, "/card/balance", data -> balance(card(data)));
        api(standIn, "/card/transactions", UcardProviderApi::transactions);
        api(standIn, "/card/password/reset", UcardProviderApi::resetPassword);
        api(standIn, "/card/freeze", data -> freeze(data, true));
        api(standIn, "/card/unfreeze", data -> freeze(data, false));
        api(standIn, "/transfer/banks", data -> new JSONArray(new ArrayList<>(BANKS.values())));
        api(standIn, "/transfer/rate", data -> rate(data.getString("fromCurrency"), data.getString("toCurrency"), data.getBigDecimal("amount")));
        api(standIn, "/transfer/validate", data -> {
            validTransfer(data);
            return WasabiTables.row();
        });
        api(standIn, "/transfer/validate/payer", UcardProviderApi::validPayer);
        api(standIn, "/transfer/validate/payee", data -> {
            validPayee(data);
            return WasabiTables.row();
        });
        api(standIn, "/transfer", UcardProviderApi::transfer);
        api(standIn, "/transfer/orders", data -> page(select(TRANSFERS.values(), "uniqueId", data.getString("uniqueId")), data));
        api(standIn, "/transfer/dispute", UcardProviderApi::dispute);
        api(standIn, "/transfer/order", data -> WasabiApi.view(found(TRANSFERS, data.getLong("orderNo"), "order"), "orderNo", "status", "amount"));
    }

    // ---- the signed form ----

    private static void api(StandIn standIn, String path, Handler handler) {
        standIn.route(BASE + path, request -> {
            JSONObject message = JSON.parseObject(request.text());
            if (message == null || !MERCHANT_ID.equals(message.getString("merchantId")) || message.get("timestamp") == null
                    || !verified(message)) {
                return answer(false, "401", "signature verification failed", null);
            }
            JSONObject data = message.getJSONObject("data");
            return call(handler, data == null ? new JSONObject() : data);
        });
    }

    private static StandIn.Reply call(Handler handler, JSONObject data) throws Exception {
        synchronized (LOCK) {
            try {
                return answer(true, "200", "success", handler.handle(data));
            } catch (Refusal e) {
                log.info("card provider stand-in refused: {}", e.getMessage());
                return answer(false, "400", e.getMessage(), null);
            }
        }
    }

    private static StandIn.Reply answer(boolean success, String code, String message, Object data) throws Exception {
        return StandIn.Reply.json(signed(WasabiTables.row("success", success, "code", code, "message", message, "data", data,
                "timestamp", System.currentTimeMillis())));
    }

    /**
     * The message's text with its sign: the signature of the message as the receiver reads it
     * back (parsed, without sign, keys sorted).
     */
    static String signed(JSONObject message) throws Exception {
        JSONObject read = JSON.parseObject(JSON.toJSONString(message));
        read.put("sign", RsaUtils.signSHA256(signText(read), Keys.UCARD_PRIVATE_KEY));
        return read.toJSONString();
    }

    private static boolean verified(JSONObject message) throws Exception {
        return RsaUtils.verify(signText(message), Keys.UCARD_MERCHANT_PUBLIC_KEY, message.getString("sign"));
    }

    private static String signText(JSONObject message) {
        JSONObject copy = (JSONObject) message.clone();
        copy.remove("sign");
        return JSON.toJSONString(copy, SerializerFeature.MapSortField, SerializerFeature.SortField);
    }

    /**
     * The signed notification of the type: merchantId, timestamp, notifyType, data and sign, the
     * fields the program reads it back into. Amounts go as text, so the signed values survive the
     * program's reading of numbers.
     */
    public static String notification(int notifyType, JSONObject data) throws Exception {
        return signed(WasabiTables.row("merchantId", MERCHANT_ID, "timestamp", System.currentTimeMillis(),
                "notifyType", notifyType, "data", data));
    }

    private static void notifyProgram(int notifyType, JSONObject data) {
        SCHEDULER.execute(() -> send(notifyType, data, 1));
    }

    private static void send(int notifyType, JSONObject data, int attempt) {
        String answer;
        try {
            answer = StandIn.postToProgram(NOTIFY_PATH, new LinkedHashMap<>(), notification(notifyType, data));
            if (Integer.valueOf(0).equals(JSON.parseObject(answer).getInteger("code"))) {
                log.info("card provider notification {} taken: {}", notifyType, data);
                return;
            }
        } catch (Exception e) {
            answer = e.toString();
        }
        log.info("card provider notification {} not taken (attempt {}): {}", notifyType, attempt, answer);
        if (attempt < 5) {
            SCHEDULER.schedule(() -> send(notifyType, data, attempt + 1), 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs a change of state a little after the answer that announced it.
     */
    private static void later(Runnable step) {
        SCHEDULER.schedule(() -> {
            synchronized (LOCK) {
                try {
                    step.run();
                } catch (RuntimeException e) {
                    log.error("card provider stand-in step failed", e);
                }
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }

    // ---- helpers ----

    private static void cardType(long id, int cardTypeId, String type, String min, String max, String fixedFee, String feeRate) {
        CARD_TYPES.put(String.valueOf(cardTypeId), WasabiTables.row("id", id, "cardTypeId", cardTypeId, "type", type,
                "needCardHolder", false, "cardHolderModel", "B2C", "rechargeCurrency", "USD", "rechargeDigital", "2",
                "rechargeMinQuota", new BigDecimal(min), "rechargeMaxQuota", new BigDecimal(max),
                "rechargeFixedFee", new BigDecimal(fixedFee), "rechargeFeeRate", new BigDecimal(feeRate),
                "support", "US,GB,HK,SG", "supportHolderRegin", "US,GB,HK,SG"));
    }

    private static void bank(String code, String name, String country, String currency) {
        BANKS.put(code, WasabiTables.row("bankCode", code, "bankName", name, "country", country, "currency", currency));
    }

    private static String id(String prefix) {
        return prefix + SEQUENCE.incrementAndGet();
    }

    static Refusal refuse(String message) {
        return new Refusal(message);
    }

    private static String required(JSONObject data, String name) {
        String value = data.getString(name);
        if (WasabiApi.isBlank(value)) {
            throw refuse(name + " is required");
        }
        return value.trim();
    }

    private static BigDecimal money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static String today(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static List<JSONObject> select(Iterable<JSONObject> rows, String name, String value) {
        List<JSONObject> selected = new ArrayList<>();
        for (JSONObject row : rows) {
            if (value == null || value.equals(row.getString(name))) {
                selected.add(row);
            }
        }
        return selected;
    }

    /**
     * One page of the rows, newest first: {total, records}; page counts from 1.
     */
    private static JSONObject page(List<JSONObject> rows, JSONObject data) {
        int page = Math.max(1, data.getIntValue("page"));
        int size = data.getIntValue("pageSize") > 0 ? data.getIntValue("pageSize") : 30;
        JSONArray records = new JSONArray();
        for (int i = rows.size() - 1 - (page - 1) * size; i >= 0 && records.size() < size; i--) {
            records.add(rows.get(i));
        }
        return WasabiTables.row("total", rows.size(), "records", records);
    }

    /**
     * The row under the key, or a refusal that names what was not found.
     */
    private static <K> JSONObject found(Map<K, JSONObject> rows, K key, String what) {
        JSONObject row = rows.get(key);
        if (row == null) {
            throw refuse(what + " not found: " + key);
        }
        return row;
    }

    private static JSONObject user(JSONObject data) {
        return found(USERS, data.getString("uniqueId"), "user");
    }

    private static JSONObject cardTypeOf(Object cardTypeId) {
        return found(CARD_TYPES, String.valueOf(cardTypeId), "card type");
    }

    private static JSONObject card(JSONObject data) {
        return found(CARDS, data.getString("cardNo"), "card");
    }

    /**
     * A card money can move on: active and not frozen.
     */
    private static JSONObject usableCard(JSONObject data) {
        JSONObject card = card(data);
        if (!"active".equals(card.getString("status")) || card.getBooleanValue("frozen")) {
            throw refuse("card is " + (card.getBooleanValue("frozen") ? "frozen" : card.getString("status")));
        }
        return card;
    }

    private static void debit(BigDecimal amount) {
        BigDecimal balance = ACCOUNT.get("USD");
        if (balance.compareTo(amount) < 0) {
            throw refuse("insufficient merchant balance");
        }
        ACCOUNT.put("USD", balance.subtract(amount));
    }

    // ---- the merchant account, users, files and KYC ----

    private static JSONArray accounts() {
        JSONArray list = new JSONArray();
        ACCOUNT.forEach((currency, balance) -> list.add(WasabiTables.row("currency", currency, "balance", balance)));
        return list;
    }

    private static JSONObject registerUser(JSONObject data) {
        String uniqueId = required(data, "uniqueId");
        String email = required(data, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw refuse("email is not valid: " + email);
        }
        if (USERS.containsKey(uniqueId) || !select(USERS.values(), "email", email).isEmpty()) {
            throw refuse("user already registered");
        }
        JSONObject user = WasabiTables.row("uniqueId", uniqueId, "email", email, "mobile", required(data, "mobile"),
                "createTime", System.currentTimeMillis());
        USERS.put(uniqueId, user);
        return WasabiTables.row();
    }

    private static JSONObject updateUser(JSONObject data) {
        JSONObject user = user(data);
        String email = required(data, "email");
        for (JSONObject other : select(USERS.values(), "email", email)) {
            if (other != user) {
                throw refuse("email already used: " + email);
            }
        }
        user.put("email", email);
        user.put("mobile", required(data, "mobile"));
        return WasabiTables.row();
    }

    /**
     * The multipart upload: merchantId, timestamp and sign as form fields, and the file.
     */
    private static StandIn.Reply upload(StandIn.Request request) throws Exception {
        String contentType = request.header("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return answer(false, "400", "multipart form expected", null);
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "");
        JSONObject fields = new JSONObject();
        JSONObject file = null;
        for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if ("file".equals(field)) {
                int fileName = part.indexOf("filename=\"");
                file = WasabiTables.row("fileId", id("F"), "size", content.length(),
                        "fileName", fileName < 0 ? "file" : part.substring(fileName + 10, part.indexOf('"', fileName + 10)));
            } else {
                fields.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JSONObject message = WasabiTables.row("merchantId", fields.getString("merchantId"), "sign", fields.getString("sign"));
        try {
            message.put("timestamp", Long.parseLong(fields.getString("timestamp")));
        } catch (NumberFormatException e) {
            return answer(false, "401", "signature verification failed", null);
        }
        if (!MERCHANT_ID.equals(message.getString("merchantId")) || !verified(message)) {
            return answer(false, "401", "signature verification failed", null);
        }
        JSONObject uploaded = file;
        return call(data -> {
            if (uploaded == null || uploaded.getIntValue("size") == 0) {
                throw refuse("file is required");
            }
            FILES.put(uploaded.getString("fileId"), uploaded);
            return uploaded.getString("fileId");
        }, null);
    }

    private static JSONObject attach(JSONObject data) {
        JSONObject user = user(data);
        String fileId = required(data, "fileId");
        if (!FILES.containsKey(fileId)) {
            throw refuse("file not found: " + fileId);
        }
        ATTACHMENTS.computeIfAbsent(user.getString("uniqueId"), k -> new ArrayList<>())
                .add(WasabiTables.row("fileId", fileId, "attachmentType", required(data, "attachmentType")));
        return WasabiTables.row();
    }

    private static JSONObject kyc(JSONObject data) {
        JSONObject kyc = KYC.get(data.getString("uniqueId") + "/" + data.getString("cardTypeId"));
        return kyc != null ? kyc : WasabiTables.row("status", 0, "statusDesc", "not submitted");
    }

    /**
     * Puts the user's documents under review for the card type; the review passes a moment later.
     */
    private static JSONObject submitKyc(JSONObject data) {
        JSONObject user = user(data);
        JSONObject cardType = cardTypeOf(data.get("cardTypeId"));
        if (!ATTACHMENTS.containsKey(user.getString("uniqueId"))) {
            throw refuse("no KYC attachment uploaded");
        }
        int status = kyc(data).getIntValue("status");
        if (status == 1 || status == 2) {
            throw refuse(status == 1 ? "KYC is under review" : "KYC already passed");
        }
        JSONObject kyc = WasabiTables.row("uniqueId", user.getString("uniqueId"), "cardTypeId", cardType.getInteger("cardTypeId"),
                "status", 1, "statusDesc", "under review");
        KYC.put(kyc.getString("uniqueId") + "/" + kyc.getString("cardTypeId"), kyc);
        later(() -> {
            kyc.put("status", 2);
            kyc.put("statusDesc", "approved");
            notifyProgram(3, (JSONObject) kyc.clone());
        });
        return WasabiTables.row();
    }

    // ---- cards ----

    /**
     * A card application of a user whose KYC passed for the card type; the card is issued a
     * moment later, and the program learns of it when it asks (there is no notification).
     */
    private static JSONObject apply(JSONObject data) {
        JSONObject user = user(data);
        JSONObject cardType = cardTypeOf(data.get("cardTypeId"));
        if (kyc(data).getIntValue("status") != 2) {
            throw refuse("KYC has not passed for card type " + cardType.getString("cardTypeId"));
        }
        for (JSONObject other : select(APPLICATIONS.values(), "uniqueId", user.getString("uniqueId"))) {
            if (other.getString("cardTypeId").equals(cardType.getString("cardTypeId")) && !"2".equals(other.getString("status"))) {
                throw refuse("card already applied for");
            }
        }
        JSONObject application = WasabiTables.row("orderNo", id("A"), "uniqueId", user.getString("uniqueId"),
                "cardTypeId", cardType.getInteger("cardTypeId"), "status", "0");
        APPLICATIONS.put(application.getString("orderNo"), application);
        later(() -> {
            String cardNo = id("C");
            String cardNumber = "5333" + String.format("%012d", SEQUENCE.incrementAndGet() % 1000000000000L);
            CARDS.put(cardNo, WasabiTables.row("cardNo", cardNo, "cardNumber", cardNumber, "uniqueId", application.getString("uniqueId"),
                    "cardTypeId", application.getInteger("cardTypeId"), "currency", "USD", "balance", new BigDecimal("0.00"),
                    "frozen", false, "status", "1".equals(cardType.getString("type")) ? "inactive" : "active"));
            application.put("status", "1");
            application.put("cardNo", cardNo);
            application.put("cardNumber", cardNumber);
        });
        return WasabiApi.view(application, "orderNo");
    }

    private static JSONObject applyStatus(JSONObject data) {
        return WasabiApi.view(found(APPLICATIONS, data.getString("holderMerchantOrderNo"), "application"), "status", "cardNo", "cardNumber");
    }

    private static JSONObject activate(JSONObject data) {
        JSONObject card = card(data);
        if (!"inactive".equals(card.getString("status"))) {
            throw refuse("card is " + card.getString("status") + ", not waiting for activation");
        }
        card.put("status", "activating");
        later(() -> {
            card.put("status", "active");
            notifyProgram(5, WasabiTables.row("cardNo", card.getString("cardNo"), "status", 5));
        });
        return WasabiTables.row("status", "0");
    }

    private static JSONObject estimate(JSONObject card, BigDecimal amount) {
        JSONObject cardType = cardTypeOf(card.get("cardTypeId"));
        if (amount == null || amount.compareTo(cardType.getBigDecimal("rechargeMinQuota")) < 0
                || amount.compareTo(cardType.getBigDecimal("rechargeMaxQuota")) > 0) {
            throw refuse("amount must be between " + cardType.getBigDecimal("rechargeMinQuota") + " and "
                    + cardType.getBigDecimal("rechargeMaxQuota"));
        }
        BigDecimal fee = money(amount.multiply(cardType.getBigDecimal("rechargeFeeRate")).movePointLeft(2)
                .add(cardType.getBigDecimal("rechargeFixedFee")));
        return WasabiTables.row("amount", money(amount), "fee", fee, "receivedAmount", money(amount).subtract(fee),
                "currency", card.getString("currency"));
    }

    /**
     * A recharge of the user's card, paid from the merchant account at once and booked on the
     * card a moment later; the order is known by the merchant's order number.
     */
    private static JSONObject recharge(JSONObject data) {
        JSONObject card = usableCard(data);
        if (!card.getString("uniqueId").equals(data.getString("uniqueId"))) {
            throw refuse("card does not belong to the user");
        }
        String orderNo = required(data, "orderNo");
        if (RECHARGES.containsKey(orderNo)) {
            throw refuse("orderNo already used: " + orderNo);
        }
        JSONObject estimate = estimate(card, data.getBigDecimal("amount"));
        debit(estimate.getBigDecimal("amount"));
        JSONObject order = WasabiTables.row("orderNo", orderNo, "merchantOrderNo", orderNo, "cardNo", card.getString("cardNo"),
                "uniqueId", card.getString("uniqueId"), "amount", estimate.get("amount"), "fee", estimate.get("fee"),
                "currency", "USD", "receivedAmount", estimate.get("receivedAmount"), "receivedCurrency", card.getString("currency"),
                "exchangeRate", BigDecimal.ONE, "status", "0", "transactionTime", String.valueOf(System.currentTimeMillis()));
        RECHARGES.put(orderNo, order);
        later(() -> {
            card.put("balance", card.getBigDecimal("balance").add(order.getBigDecimal("receivedAmount")));
            order.put("status", "1");
            notifyProgram(4, WasabiTables.row("orderNo", orderNo, "status", "1"));
            transaction(card, "recharge", orderNo, order.getBigDecimal("receivedAmount"), order.getBigDecimal("fee"));
        });
        return WasabiApi.view(order, "orderNo", "status");
    }

    private static JSONArray balance(JSONObject card) {
        JSONArray list = new JSONArray();
        list.add(WasabiTables.row("cardNo", card.getString("cardNo"), "currency", card.getString("currency"),
                "balance", card.getBigDecimal("balance")));
        return list;
    }

    /**
     * A card transaction, notified as a bill statement; records carry no id of their own.
     */
    private static JSONObject transaction(JSONObject card, String type, String merchantOrderNo, BigDecimal amount, BigDecimal fee) {
        JSONObject transaction = transaction(card, type, merchantOrderNo, amount, fee, System.currentTimeMillis());
        notifyProgram(8, WasabiTables.row("cardNo", transaction.getString("cardNo"), "tradeNo", transaction.getString("tradeNo"),
                "originTradeNo", transaction.getString("tradeNo"), "merchantOrderNo", merchantOrderNo,
                "amount", amount.toPlainString(), "currency", transaction.getString("currency"), "fee", fee.toPlainString(),
                "status", "success"));
        return transaction;
    }

    /**
     * A card transaction of the time given, kept without a notification.
     */
    private static JSONObject transaction(JSONObject card, String type, String merchantOrderNo, BigDecimal amount, BigDecimal fee, long time) {
        String tradeNo = id("T");
        JSONObject transaction = WasabiTables.row("cardNo", card.getString("cardNo"), "tradeNo", tradeNo, "originTradeNo", tradeNo,
                "merchantOrderNo", merchantOrderNo, "type", type, "amount", amount, "fee", fee, "currency", card.getString("currency"),
                "status", "success", "transactionTime", time, "date", today(time));
        TRANSACTIONS.add(transaction);
        return transaction;
    }

    /**
     * The transactions of the card number asked for, of the days asked for; a card number this
     * provider did not issue has none.
     */
    private static JSONObject transactions(JSONObject data) {
        String cardNo = required(data, "cardNo");
        String begin = data.getString("beginDate");
        String end = data.getString("endDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : select(TRANSACTIONS, "cardNo", cardNo)) {
            String date = row.getString("date");
            if ((WasabiApi.isBlank(begin) || date.compareTo(begin) >= 0) && (WasabiApi.isBlank(end) || date.compareTo(end) <= 0)) {
                rows.add(row);
            }
        }
        return page(rows, data);
    }

    private static JSONObject resetPassword(JSONObject data) {
        JSONObject card = usableCard(data);
        if (!"1".equals(cardTypeOf(card.get("cardTypeId")).getString("type"))) {
            throw refuse("only a physical card has a PIN");
        }
        later(() -> notifyProgram(6, WasabiTables.row("cardNo", card.getString("cardNo"), "status", 1, "requestType", 3)));
        return WasabiTables.row();
    }

    private static JSONObject freeze(JSONObject data, boolean freeze) {
        JSONObject card = card(data);
        if (!"active".equals(card.getString("status")) || card.getBooleanValue("frozen") == freeze) {
            throw refuse("card is " + (card.getBooleanValue("frozen") ? "frozen" : card.getString("status")));
        }
        later(() -> {
            card.put("frozen", freeze);
            notifyProgram(6, WasabiTables.row("cardNo", card.getString("cardNo"), "status", 1, "requestType", freeze ? 1 : 2));
        });
        return WasabiTables.row("status", 0);
    }

    // ---- transfers ----

    private static JSONObject rate(String from, String to, BigDecimal amount) {
        if (!RATES.containsKey(from) || !RATES.containsKey(to)) {
            throw refuse("currency not supported: " + (RATES.containsKey(from) ? to : from));
        }
        if (amount == null || amount.signum() <= 0) {
            throw refuse("amount must be greater than zero");
        }
        BigDecimal rate = RATES.get(to).divide(RATES.get(from), 6, RoundingMode.HALF_UP);
        BigDecimal fee = money(amount.movePointLeft(2));
        return WasabiTables.row("fromCurrency", from, "toCurrency", to, "amount", money(amount), "rate", rate, "fee", fee,
                "receivedAmount", money(amount.subtract(fee).multiply(rate)));
    }

    private static JSONObject validPayer(JSONObject payer) {
        required(payer, "payerName");
        required(payer, "payerIdNumber");
        if (!required(payer, "payerCountry").matches("[A-Z]{2}")) {
            throw refuse("payerCountry must be a two-letter country code");
        }
        return WasabiTables.row();
    }

    private static JSONObject validPayee(JSONObject payee) {
        required(payee, "payeeName");
        JSONObject bank = BANKS.get(required(payee, "payeeBankCode"));
        if (bank == null) {
            throw refuse("bank not supported: " + payee.getString("payeeBankCode"));
        }
        if (!required(payee, "payeeAccountNo").matches("[A-Za-z0-9]{6,34}")) {
            throw refuse("payeeAccountNo must be 6 to 34 letters or digits");
        }
        if (!bank.getString("currency").equals(payee.getString("payeeCurrency"))) {
            throw refuse("the bank pays out in " + bank.getString("currency"));
        }
        return bank;
    }

    /**
     * A transfer the provider would take: its user, amount, payer and payee; answers the
     * payee's bank.
     */
    private static JSONObject validTransfer(JSONObject data) {
        user(data);
        required(data, "originOrderNo");
        BigDecimal amount = data.getBigDecimal("amount");
        if (amount == null || amount.signum() <= 0) {
            throw refuse("amount must be greater than zero");
        }
        if (data.getJSONObject("payer") == null || data.getJSONObject("payee") == null) {
            throw refuse("payer and payee are required");
        }
        validPayer(data.getJSONObject("payer"));
        return validPayee(data.getJSONObject("payee"));
    }

    /**
     * A transfer paid from the merchant account: pending (B1), then paid (S1) a moment later, or,
     * from REVIEW_AMOUNT on, waiting for documents (R1) until a dispute brings them.
     */
    private static JSONObject transfer(JSONObject data) {
        validTransfer(data);
        if (!select(TRANSFERS.values(), "originOrderNo", data.getString("originOrderNo")).isEmpty()) {
            throw refuse("originOrderNo already used");
        }
        BigDecimal amount = money(data.getBigDecimal("amount"));
        debit(amount);
        JSONObject order = WasabiTables.row("orderNo", SEQUENCE.incrementAndGet(), "originOrderNo", data.getString("originOrderNo"),
                "uniqueId", data.getString("uniqueId"), "amount", amount, "status", "B1");
        TRANSFERS.put(order.getLong("orderNo"), order);
        later(() -> move(order, amount.compareTo(REVIEW_AMOUNT) >= 0 ? "R1" : "S1"));
        return WasabiApi.view(order, "orderNo", "status");
    }

    private static void move(JSONObject order, String status) {
        order.put("status", status);
        notifyProgram("R1".equals(status) ? 2 : 1, WasabiTables.row("orderNo", order.getLong("orderNo"), "status", status));
    }

    private static JSONObject dispute(JSONObject data) {
        JSONObject order = found(TRANSFERS, data.getLong("orderNo"), "order");
        if (!"R1".equals(order.getString("status"))) {
            throw refuse("order " + order.getLong("orderNo") + " is " + order.getString("status") + ", no documents asked for");
        }
        if (WasabiApi.isBlank(data.getString("transferInfos")) && WasabiApi.isBlank(data.getString("transferFiles"))) {
            throw refuse("transferInfos or transferFiles are required");
        }
        order.put("transferInfos", data.get("transferInfos"));
        order.put("transferFiles", data.get("transferFiles"));
        order.put("status", "B1");
        later(() -> move(order, "S1"));
        return WasabiTables.row();
    }

    // ---- events for tests ----

    /**
     * A purchase with the card: taken from its balance when it covers the amount, and notified
     * as a bill statement.
     */
    public static JSONObject purchase(String cardNo, BigDecimal amount, String merchantName) {
        return purchase(cardNo, amount, merchantName, 0);
    }

    /**
     * A purchase made the given number of days ago; one of an earlier day is kept without a
     * notification, as one the program missed, until the program syncs that day's transactions.
     */
    public static JSONObject purchase(String cardNo, BigDecimal amount, String merchantName, int daysAgo) {
        synchronized (LOCK) {
            JSONObject card = usableCard(WasabiTables.row("cardNo", cardNo));
            if (amount == null || amount.signum() <= 0 || card.getBigDecimal("balance").compareTo(amount) < 0) {
                throw new IllegalArgumentException("amount must be above zero and within the balance");
            }
            card.put("balance", card.getBigDecimal("balance").subtract(amount));
            BigDecimal fee = new BigDecimal("0.00");
            JSONObject transaction = daysAgo == 0 ? transaction(card, "purchase", null, money(amount), fee)
                    : transaction(card, "purchase", null, money(amount), fee, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
            transaction.put("merchantName", merchantName);
            return (JSONObject) transaction.clone();
        }
    }
}
