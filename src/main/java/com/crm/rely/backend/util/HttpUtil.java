/*
 * Sends POST requests with jsoup, either as a JSON body or as multipart form data with files. All
 * overloads go through connect for one shared setup. The Response is returned for any HTTP status,
 * so callers must check statusCode themselves.
 */
package com.crm.rely.backend.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * POST requests through jsoup; every answer is returned whatever its status.
 */
public class HttpUtil {

    /**
     * 60,000 ms, covering connecting and reading the answer.
     */
    private static final int TIMEOUT = 60000;

    public static Connection.Response post(String url, String json) throws Exception {
        // No extra headers; an empty map keeps connect from receiving null.
        return post(url, Collections.emptyMap(), json);
    }

    public static Connection.Response post(String url, Map<String, String> headers, String json) throws Exception {
        // The JSON content type is set after the shared headers, so it replaces any Content-Type a
        // caller passed.
        return connect(url, headers)
                .header("Content-Type", "application/json;charset=UTF-8")
                .requestBody(json)
                .execute();
    }

    public static Connection.Response post(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        // Goes to the multipart form with no extra headers.
        return post(url, Collections.emptyMap(), params, files);
    }

    public static Connection.Response post(String url, Map<String, String> headers, Map<String, String> params,
                                           Map<String, File> files) throws Exception {
        Connection connection = connect(url, headers);
        // params may be null, but files must not be, since it is iterated without a check.
        if (params != null) {
            connection.data(params);
        }
        // Every opened stream is recorded, so the finally block closes all of them even when a
        // later open or execute fails.
        List<FileInputStream> streams = new ArrayList<>();
        try {
            for (Map.Entry<String, File> file : files.entrySet()) {
                FileInputStream in = new FileInputStream(file.getValue());
                streams.add(in);
                // Adding a stream with a file name makes jsoup send the request as multipart with
                // that name.
                connection.data(file.getKey(), file.getValue().getName(), in);
            }
            // jsoup reads the streams while executing, so closing must wait until execute returns.
            return connection.execute();
        } finally {
            for (FileInputStream in : streams) {
                in.close();
            }
        }
    }

    private static Connection connect(String url, Map<String, String> headers) {
        // ignoreContentType accepts non-HTML answers such as JSON, and ignoreHttpErrors returns
        // 4xx and 5xx instead of throwing. maxBodySize(0) removes the body size limit.
        return Jsoup.connect(url)
                .method(Connection.Method.POST)
                .headers(headers)
                .ignoreContentType(true)
                .ignoreHttpErrors(true)
                .maxBodySize(0)
                .timeout(TIMEOUT);
    }
}
