/*
 * Builds and checks signed JSON envelopes for a card provider. initCommonRequest and
 * verifySignature both go through signText, so outgoing and incoming text is prepared the same way
 * before signing or checking.
 */
package com.crm.ucard.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.crm.ucard.config.UcardConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The signed form of the second card provider: each message carries merchantId, timestamp,
 * data and sign, where sign is the SHA256withRSA signature of the message without sign, as JSON
 * with its keys sorted. Requests are signed with the merchant key, answers and notifications
 * with the provider's.
 */
public class PayouCardUtil {

    private static final Logger log = LoggerFactory.getLogger(PayouCardUtil.class);

    public static String initCommonRequest(String data, UcardConfig config) throws Exception {
        JSONObject request = new JSONObject();
        request.put("merchantId", config.getMerchantId());
        request.put("timestamp", System.currentTimeMillis());
        // The data string is parsed and nested as JSON rather than embedded as a quoted string.
        // Null data leaves the key out, and the signature then covers only merchantId and
        // timestamp.
        if (data != null) {
            request.put("data", JSON.parse(data));
        }
        request.put("sign", RsaUtils.signSHA256(signText(request), config.getPrivateKey()));
        return request.toJSONString();
    }

    /**
     * Any failure, including unparseable text or a bad key, is logged and reported as false rather
     * than thrown.
     */
    public static boolean verifySignature(UcardConfig config, String message) {
        try {
            JSONObject object = JSON.parseObject(message);
            if (object == null) {
                return false;
            }
            return RsaUtils.verify(signText(object), config.getPayouCardPublicKey(), object.getString("sign"));
        } catch (Exception e) {
            log.error("verify signature failed", e);
            return false;
        }
    }

    static String signText(JSONObject message) {
        JSONObject copy = (JSONObject) message.clone();
        copy.remove("sign");
        // Sorting keys at every level makes the text independent of insertion order. A message
        // built with timestamp, merchantId and sign is signed as merchantId then timestamp, with
        // sign left out.
        return JSON.toJSONString(copy, SerializerFeature.MapSortField, SerializerFeature.SortField);
    }
}
