/*
 * Reads and writes Redis string values through StringRedisTemplate. Non-string values go in as
 * fastjson JSON and are parsed back into the class the caller asks for. Every Redis runtime
 * failure is turned into a ServiceException with the key system_error, so callers deal with one
 * checked exception type.
 */
package com.crm.rely.backend.service;

import com.alibaba.fastjson.JSON;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Values kept in Redis as JSON text; a null or missing key reads as null.
 */
@Service
public class RedisService {

    @Autowired
    private StringRedisTemplate redisTemplate;

    public void save(String key, Object value) throws ServiceException {
        // A null expiry stores the value with no time limit.
        save(key, value, null);
    }

    /**
     * Saves the value for the given milliseconds; with no time it is kept until removed.
     */
    public void save(String key, Object value, Long expireMillis) throws ServiceException {
        try {
            // Strings are stored raw and other values as JSON. For example 5 is stored as "5" and
            // reads back as 5 through getEntity with Integer.class.
            String text = value instanceof String ? (String) value : JSON.toJSONString(value);
            if (expireMillis == null) {
                redisTemplate.opsForValue().set(key, text);
            } else {
                // The time is given in milliseconds, so Redis drops the key once it has passed.
                redisTemplate.opsForValue().set(key, text, expireMillis, TimeUnit.MILLISECONDS);
            }
        } catch (RuntimeException e) {
            throw new ServiceException("system_error");
        }
    }

    /**
     * Same as save with an expiry; it stays for callers that use this name.
     */
    public void saveObject(String key, Object value, Long expireMillis) throws ServiceException {
        save(key, value, expireMillis);
    }

    /**
     * Stored as a JSON array with no expiry, which is the form getList reads back.
     */
    public void saveList(String key, List<?> list) throws ServiceException {
        save(key, list);
    }

    public <T> T getEntity(String key, Class<T> clazz) throws ServiceException {
        String text = get(key);
        if (text == null) {
            return null;
        }
        // When String is asked for, the stored text comes back as it is without JSON parsing,
        // matching how save writes strings.
        return clazz == String.class ? clazz.cast(text) : JSON.parseObject(text, clazz);
    }

    public <T> List<T> getList(String key, Class<T> clazz) throws ServiceException {
        String text = get(key);
        // Expects a JSON array, as saveList writes; a missing key gives null, not an empty list.
        return text == null ? null : JSON.parseArray(text, clazz);
    }

    public void remove(String key) throws ServiceException {
        try {
            // Deleting a key that does not exist is not an error.
            redisTemplate.delete(key);
        } catch (RuntimeException e) {
            throw new ServiceException("system_error");
        }
    }

    private String get(String key) throws ServiceException {
        // A null key reads as missing without calling Redis, so getEntity and getList return null
        // for it.
        if (key == null) {
            return null;
        }
        try {
            return redisTemplate.opsForValue().get(key);
        } catch (RuntimeException e) {
            throw new ServiceException("system_error");
        }
    }
}
