/*
 * Keeps one Guava RateLimiter per API name in a concurrent map and answers, without blocking,
 * whether a call may go ahead now.
 */
package com.crm.ucard.util;

import com.google.common.util.concurrent.RateLimiter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RateLimiterUtil {
    private static final Logger log = LoggerFactory.getLogger(RateLimiterUtil.class);
    private final Map<String, RateLimiter> rateLimiters = new ConcurrentHashMap<>();

    /**
     * 获取限流器（根据接口名称）
     * @param apiName 接口名称
     * @param permitsPerSecond 每秒允许的请求数
     * @return RateLimiter实例
     */
    private RateLimiter getRateLimiter(String apiName, double permitsPerSecond) {
        // The rate is used only when a name is first seen, so later calls for that name with a
        // different permitsPerSecond reuse the existing limiter unchanged.
        return rateLimiters.computeIfAbsent(apiName, k -> RateLimiter.create(permitsPerSecond));
    }

    /**
     * 尝试获取一个请求令牌
     * @param apiName 接口名称
     * @param permitsPerSecond 每秒允许的请求数
     * @return true 表示允许通过，false 表示限流
     */
    public boolean tryAcquire(String apiName, double permitsPerSecond) {
        try {
            // This does not wait: it returns false at once when no permit is available.
            return getRateLimiter(apiName, permitsPerSecond).tryAcquire();
        }catch (Exception e){
            log.error("Rate limiter error for API: {}", apiName, e);
            return true; // 发生异常时允许请求通过
        }
    }
}
