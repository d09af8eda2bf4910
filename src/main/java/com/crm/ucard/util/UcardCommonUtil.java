/*
 * Sends HTTP POST requests through the shared HttpUtil and returns the response body. A request is
 * either a raw JSON string or a multipart form carrying one file, and each call logs the url, the
 * request and the elapsed time. Exceptions are logged and not rethrown, so a caller gets null
 * instead of an exception. getExeFileString masks template fields before the form parameters reach
 * the log.
 */
package com.crm.ucard.util;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.util.HttpUtil;
import com.crm.rely.backend.util.MapUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Connection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UcardCommonUtil {
    private static final Logger log = LoggerFactory.getLogger(UcardCommonUtil.class);

    public static String postJson(String url, String paramStr){
        long start = System.currentTimeMillis();
        Connection.Response ret = null;
        try{
            // 原生json
            log.info("sendRequestJson--url:{}, ret: {}", url, paramStr);
            ret = HttpUtil.post(url, paramStr);
            log.info("sendPostJson--url:{}, ret: {}, cost: {}", url, ret.body(), System.currentTimeMillis()-start);
        }catch (Exception e){
            log.error("sendPostForm exception", e);
        }
        // This is null when the post threw before a response was assigned.
        return ret != null ? ret.body() : null;
    }

    public static String postFormData(String url, File file, Map<String, Object> paramMap){
        long start = System.currentTimeMillis();
        Connection.Response ret = null;
        try{
            // HttpUtil takes string form values, so the Object map is converted before sending.
            Map<String, String> paramConvertMap = MapUtil.convertToStringMap(paramMap);
            // post body
            Map<String, File> fileMap = MapUtil.singletonMap("file", file);
            ret = HttpUtil.post(url, paramConvertMap, fileMap);
            log.info("sendPostJson url {}, param {}. result: code {}, ret: {}, cost: {}", url, getExeFileString(JSON.toJSONString(paramMap)), ret.statusCode(), ret.body(), System.currentTimeMillis()-start);

        }catch (Exception e){
            log.error("exception", e);
        }
        return ret!=null ? ret.body() : null;
    }

    private static String getExeFileString(String param){
        if (StringUtils.isNotBlank(param)){
            // Replaces the whole key-and-value pair of any field whose letters-only name ends in
            // "template" and whose value is a non-empty string. For example,
            // {"smstemplate":"abc","a":1} is logged as {#,"a":1}.
            return param.replaceAll("(\"[a-zA-Z]*template\":)(\"[^\"]+\")", "#");
        }
        return param;
    }

    /**
     * Works like postJson, except that the request body is logged only after the post returns and
     * the response body is not logged.
     */
    public static String postJsons(String url, String paramStr){
        long start = System.currentTimeMillis();
        Connection.Response ret = null;
        try{
            // 原生json
            ret = HttpUtil.post(url, paramStr);
            log.info("sendRequestJson--url:{}, ret: {}", url, paramStr);
        }catch (Exception e){
            log.error("sendPostForm exception", e);
        }
        return ret != null ? ret.body() : null;
    }

}
