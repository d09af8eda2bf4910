package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Stand-in for the sibling services the program calls through Feign and for the address-by-IP
 * lookup; each answers from its own tables: CUSTOM-SERVICE (countries), IB-SERVICE (the
 * customers' trading accounts, which the finance stand-in moves money on), KYC-SERVICE (web SDK
 * links and the applicants it makes), FILE-SERVICE (uploaded files) and NEWS-SERVICE (pushed
 * messages).
 */
public final class SiblingServices {

    /** id, parent id, code, English name, Chinese name */
    private static final Object[][] COUNTRIES = {
            {1L, 0L, "CN", "China", "中国"},
            {2L, 0L, "US", "United States", "美国"},
            {3L, 0L, "GB", "United Kingdom", "英国"},
            {4L, 0L, "SG", "Singapore", "新加坡"},
            {11L, 1L, "BJ", "Beijing", "北京"},
            {12L, 1L, "SH", "Shanghai", "上海"},
            {21L, 2L, "CA", "California", "加利福尼亚"},
            {22L, 2L, "NY", "New York", "纽约"},
    };

    /** address prefix, place */
    private static final String[][] PLACES = {
            {"127.", "Local network"},
            {"10.", "Private network"},
            {"192.168.", "Private network"},
            {"8.8.", "United States"},
            {"114.114.", "China"},
    };

    /** IB-SERVICE's trading accounts by login number. */
    static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** KYC-SERVICE's applicant ids by external user id. */
    private static final Map<String, String> APPLICANTS = new ConcurrentHashMap<>();
    /** FILE-SERVICE's files by the path it answered. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** The folder FILE-SERVICE shares with the program (its web.upload-path). */
    static final String UPLOAD_PATH = System.getProperty("upload.path", "./upload");
    /** NEWS-SERVICE's pushed messages. */
    private static final List<JSONObject> PUSHED = new CopyOnWriteArrayList<>();

    static {
        // the seeded customer (custom_info id 1) has two accounts
        ACCOUNTS.put(800001L, new Account(800001L, 1L, "MT5", "USD", new BigDecimal("1000.00")));
        ACCOUNTS.put(800002L, new Account(800002L, 1L, "MT4", "USD", new BigDecimal("5.00")));
    }

    /**
     * A trading account: its login number, owner (custom_info id), platform, currency and balance.
     */
    static final class Account {
        final long login;
        final long customId;
        final String platform;
        final String currency;
        BigDecimal balance;

        Account(long login, long customId, String platform, String currency, BigDecimal balance) {
            this.login = login;
            this.customId = customId;
            this.platform = platform;
            this.currency = currency;
            this.balance = balance;
        }

        Map<String, Object> view() {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("login", login);
            view.put("platform", platform);
            view.put("currency", currency);
            view.put("balance", balance);
            return view;
        }
    }

    private SiblingServices() {
    }

    static void register(StandIn standIn) {
        standIn.route("/country/ucard/get", request -> {
            JSONObject body = JSON.parseObject(request.text());
            long pid = body == null || body.getLong("pid") == null ? 0L : body.getLong("pid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] row : COUNTRIES) {
                if ((Long) row[1] == pid) {
                    Map<String, Object> country = new LinkedHashMap<>();
                    country.put("id", row[0]);
                    country.put("pid", row[1]);
                    country.put("code", row[2]);
                    country.put("name", row[3]);
                    country.put("nameCn", row[4]);
                    list.add(country);
                }
            }
            return StandIn.Reply.json(result(list));
        });
        standIn.route("/ip/address", request -> {
            String ip = request.param("ip");
            for (String[] place : PLACES) {
                if (ip != null && ip.startsWith(place[0])) {
                    return new StandIn.Reply(200, place[1]);
                }
            }
            return new StandIn.Reply(200, "Unknown");
        });
        standIn.route("/custom/service/account/dropdown", request -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Account account : accounts(JSON.parseObject(request.text()))) {
                list.add(account.view());
            }
            return StandIn.Reply.json(result(list));
        });
        standIn.route("/custom/service/account/dropdown/single", request -> {
            JSONObject body = JSON.parseObject(request.text());
            for (Account account : accounts(body)) {
                if (account.login == body.getLongValue("login")) {
                    return StandIn.Reply.json(account.view());
                }
            }
            return new StandIn.Reply(404, "{\"code\":500,\"msg\":\"account not found\"}");
        });
        standIn.route("/kyc/verify/getWebsdkLink", request -> {
            JSONObject body = JSON.parseObject(request.text());
            String applicantId = APPLICANTS.computeIfAbsent(body.getString("externalUserId"),
                    externalUserId -> UUID.randomUUID().toString().replace("-", "").substring(0, 24));
            body.put("applicantId", applicantId);
            body.put("webUrl", "http://" + request.header("Host") + "/kyc/websdk/" + applicantId);
            return StandIn.Reply.json(result(body));
        });
        standIn.route("/common/base/upload/", request -> {
            String middlePath = new String(Base64.getDecoder().decode(request.path.substring("/common/base/upload/".length())),
                    StandardCharsets.UTF_8);
            String[] part = filePart(request);
            String name = part[0];
            String path = middlePath + "/" + UUID.randomUUID().toString().replace("-", "")
                    + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            FILES.put(path, part[1].getBytes(StandardCharsets.ISO_8859_1));
            // the storage the program reads under web.upload-path
            java.nio.file.Path stored = java.nio.file.Paths.get(UPLOAD_PATH + path);
            java.nio.file.Files.createDirectories(stored.getParent());
            java.nio.file.Files.write(stored, FILES.get(path));
            return new StandIn.Reply(200, path);
        });
        standIn.route("/push/message/ucard/custom/id/notice", request -> {
            PUSHED.add(JSON.parseObject(request.text()));
            return StandIn.Reply.json(result(null));
        });
    }

    /**
     * Opens a USD trading account for the customer (custom_info id) with the balance; answers
     * its login number.
     */
    public static long openAccount(long customId, String platform, BigDecimal balance) {
        long login = 800001L + ACCOUNTS.size();
        while (ACCOUNTS.putIfAbsent(login, new Account(login, customId, platform, "USD", balance)) != null) {
            login++;
        }
        return login;
    }

    /**
     * The customer's accounts, on the platform when the request names one.
     */
    private static List<Account> accounts(JSONObject body) {
        List<Account> list = new ArrayList<>();
        for (Account account : ACCOUNTS.values()) {
            if (account.customId == body.getLongValue("customId")
                    && (body.getString("platform") == null || body.getString("platform").equals(account.platform))) {
                list.add(account);
            }
        }
        list.sort((a, b) -> Long.compare(a.login, b.login));
        return list;
    }

    /**
     * The file name and the content (bytes as ISO-8859-1 text) of the multipart part that carries
     * a file.
     */
    private static String[] filePart(StandIn.Request request) {
        String type = request.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = headEnd < 0 ? -1 : part.substring(0, headEnd).indexOf("filename=\"");
            if (nameAt >= 0) {
                String name = part.substring(nameAt + "filename=\"".length(), part.indexOf('"', nameAt + "filename=\"".length()));
                return new String[]{name, part.substring(headEnd + 4, part.length() - 2)};
            }
        }
        throw new IllegalArgumentException("no file part");
    }

    /**
     * The content FILE-SERVICE keeps under the path it answered, or null.
     */
    public static byte[] file(String path) {
        return FILES.get(path);
    }

    /**
     * The newest message NEWS-SERVICE took for the customer (custom_info id), or null.
     */
    public static JSONObject lastPush(long customId) {
        for (int i = PUSHED.size() - 1; i >= 0; i--) {
            if (customId == PUSHED.get(i).getLongValue("customId")) {
                return PUSHED.get(i);
            }
        }
        return null;
    }

    /**
     * The answer form of the sibling services: code 200 with the data.
     */
    static Map<String, Object> result(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 200);
        result.put("msg", "success");
        result.put("data", data);
        return result;
    }
}
