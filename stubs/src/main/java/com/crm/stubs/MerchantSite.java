package com.crm.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Stand-in for a merchant's site that takes the wallet callbacks (queue UCARD_DEPOSIT_CALLBACK)
 * at /merchant/callback: it checks the MD5 sign over the other fields, sorted by name, and the
 * key it shares with the program, as the merchant would, answers code 200 to a good one and
 * keeps each callback it took.
 */
public final class MerchantSite {

    public static final String CALLBACK_URL = "http://127.0.0.1:" + StandIn.HTTP_PORT + "/merchant/callback";

    /** the key shared with the program (its ucard.wallet.sign-key) */
    static final String SIGN_KEY = System.getProperty("merchant.sign-key", "7d3f1a9c2e5b4086a1c9e2f05b7d4c38");

    private static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    private MerchantSite() {
    }

    static void register(StandIn standIn) throws Exception {
        standIn.route("/merchant/callback", request -> {
            JSONObject callback = JSON.parseObject(request.text());
            JSONObject answer = new JSONObject();
            if (sign(callback).equals(callback.getString("sign"))) {
                RECEIVED.add(callback);
                answer.put("code", 200);
                answer.put("msg", "success");
            } else {
                answer.put("code", 500);
                answer.put("msg", "sign error");
            }
            return StandIn.Reply.json(answer);
        });
    }

    /**
     * The newest callback taken for the merchant's order number, or null.
     */
    public static JSONObject received(String orderNo) {
        for (int i = RECEIVED.size() - 1; i >= 0; i--) {
            if (orderNo.equals(RECEIVED.get(i).getString("orderNo"))) {
                return RECEIVED.get(i);
            }
        }
        return null;
    }

    /**
     * How the merchant signs its requests and checks the callbacks: MD5 (lower-case hex) of the
     * name=value pairs but the sign, sorted by name and joined with &amp;, leaving out empty values,
     * then &amp;key= and the shared key.
     */
    public static String sign(JSONObject fields) throws Exception {
        String text = new TreeMap<>(fields).entrySet().stream()
                .filter(e -> !"sign".equals(e.getKey()) && e.getValue() != null && !"".equals(String.valueOf(e.getValue())))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&")) + "&key=" + SIGN_KEY;
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
