/*
 * Posts JSON or multipart requests to the Wasabi API with RSA SHA-256 signatures. Each call signs
 * a payload with the configured private key through RsaUtils and sends the key and signature in
 * X-WSB headers. It returns a TwoTuple holding the response's X-WSB-SIGNATURE header and the body,
 * so callers can check the reply. Exceptions are logged, and both parts of the tuple are null when
 * no response was received.
 */
package com.crm.ucard.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;
import com.crm.ucard.config.WasabiConfig;
import com.crm.ucard.model.TwoTuple;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WasabiCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(WasabiCommonUtil.class);


    /**
     * The same header name carries the request signature and is read back from the response.
     */
    public static final String HEADER_SIGNATURE = "X-WSB-SIGNATURE";
    public static final String HEADER_API_KEY = "X-WSB-API-KEY";

    public static TwoTuple<String,String> post(String url, WasabiConfig config){
        // Gson serializes an empty object as "{}", so "{}" is both the signed payload and the
        // body.
        return post(url, new JsonObject().toString(), config);
    }

    public static TwoTuple<String,String> post(String url, String paramStr, WasabiConfig config){
        long start = System.currentTimeMillis();
        Connection.Response ret = null;
        try{
            // 签名
            String signature = RsaUtils.signSHA256(paramStr, config.getPrivateKey());
            Map<String, String> headerMap = new HashMap<>(2);
            headerMap.put(HEADER_API_KEY, config.getApiKey());
            headerMap.put(HEADER_SIGNATURE, signature);

            // 原生json
            log.info("sendRequestJson--url:{},headerMap:{}, ret: {}", url, headerMap, paramStr);
            ret = HttpUtil.post(url, headerMap, paramStr);
            log.info("sendPostJson--url:{}, ret: {}, cost: {}", url, ret.body(), System.currentTimeMillis()-start);
        }catch (Exception e){
            log.error(e.getMessage(),e);
        }
        // 读取响应签名
        String signature = ret != null ? ret.header(HEADER_SIGNATURE) : null;
        log.info("res signature:{}", signature);

        return new TwoTuple<String,String>(signature, ret != null ? ret.body() : null);
    }

    public static TwoTuple<String,String> postFile(String url, File file, Map<String, String> paramMap, WasabiConfig config){
        long start = System.currentTimeMillis();
        Connection.Response ret = null;
        try{
            // 签名
            String signature = RsaUtils.signSHA256(new JSONObject().toJSONString(), config.getPrivateKey());
            Map<String, String> headerMap = new HashMap<>(2);
            headerMap.put(HEADER_API_KEY, config.getApiKey());
            headerMap.put(HEADER_SIGNATURE, signature);
            // post body
            Map<String, File> fileMap = MapUtil.singletonMap("file", file);
            // This logs the file map serialized as JSON, not the paramMap form fields.
            log.info("sendRequestJson--url:{},req signature：{}, ret: {}", url, signature, JSON.toJSONString(fileMap));
            // The paramMap fields are sent as they are, with the file under the part name "file".
            ret = HttpUtil.post(url, headerMap, paramMap, fileMap);
            log.info("sendPostJson url {}, param {}.  ret: {}, cost: {}", url, getExeFileString(JSON.toJSONString(fileMap)), ret.body(), System.currentTimeMillis()-start);

        }catch (Exception e){
            log.error("exception", e);
        }

        // 读取响应签名
        String signature = ret != null ? ret.header(HEADER_SIGNATURE) : null;
        log.info("res signature:{}", signature);

        return new TwoTuple<String,String>(signature, ret != null ? ret.body() : null);
    }

    private static String getExeFileString(String param){
        if (StringUtils.isNotBlank(param)){
            // Any letters-only field name ending in "template" with a non-empty string value has
            // its key-and-value pair replaced by "#". For example, {"mailtemplate":"x"} becomes
            // {#}.
            return param.replaceAll("(\"[a-zA-Z]*template\":)(\"[^\"]+\")", "#");
        }
        return param;
    }

}
