/*
 * Calls the Vaultody API with JSON bodies signed by HMAC-SHA256. post serializes the parameters
 * and builds the message timestamp, method, path, body and "{}". It signs that message with
 * getSignature using the Base64 secret. It then sends the request to baseUrl plus the path, with
 * the key, signature, timestamp and passphrase as headers. Any exception is logged, and the caller
 * gets a null response.
 */
package com.crm.ucard.util;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.ucard.config.VaultodyConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VaultodyUtil {
    private static final Logger log = LoggerFactory.getLogger(VaultodyUtil.class);


    public static Connection.Response post(Map<String, Object> paramMap, String url, VaultodyConfig config){
        Connection.Response ret = null;
        try {

            String secondRequestBody = JSON.toJSONString(paramMap);

            // The timestamp is in whole seconds. The same string goes into the signed message and
            // the x-api-timestamp header, so the two always match.
            String secondTimestamp = String.valueOf(System.currentTimeMillis()/1000);
            String secondQueryString = "{}";

            // The relative url is signed, not baseUrl plus url. With method POST, url /wallets and
            // body {"a":1}, the message is the timestamp followed by POST/wallets{"a":1}{}.
            String secondMessage = secondTimestamp + config.getMethod() + url + secondRequestBody + secondQueryString;
         
            String signature = getSignature(secondMessage, config.getApiSecret());

            System.out.println("Signature: " + signature);
            
            Map<String,String> headers = new HashMap<>();
            headers.put("x-api-key", config.getApiKey());
            headers.put("x-api-sign", signature);
            headers.put("x-api-timestamp", secondTimestamp);
            headers.put("x-api-passphrase", config.getPassphrase());
            headers.put("Content-Type", "application/json");

            // 日志中隐藏口令
            Map<String,String> logHeaders = new HashMap<>(headers);
            logHeaders.put("x-api-passphrase", "******");
            log.info("Vaultody sendRequest--url:{},headers ：{}, body: {}", config.getBaseUrl()+url, logHeaders, secondRequestBody);
            ret = HttpUtil.post(config.getBaseUrl()+url, headers, secondRequestBody);
            log.info("Vaultody sendPostJson url {}, response: {}",config.getBaseUrl()+url, ret.body());

        }catch (Exception e){
            log.error("exception", e);
        }

        // This is null when an exception happened before the post returned, so callers must check
        // it.
        return ret;

    }

    /**
     * Base64-decodes the secret into raw key bytes, keys the HMAC with them, hashes the UTF-8
     * bytes of the data and returns the digest Base64-encoded. A malformed secret makes it print
     * the stack trace and return null.
     */
    public static String getSignature(String data,String apiSecret) {
      try {
        byte[] decodedKey = Base64.getDecoder().decode(apiSecret);
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(decodedKey, "HmacSHA256");
        sha256_HMAC.init(secret_key);

        byte[] hash = sha256_HMAC.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(hash);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

 
}
