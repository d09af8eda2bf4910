/*
 * Mail goes out by putting the entity on the EMAIL.NEW queue through MqSendService; the queue's
 * consumer does the actual sending. Verification codes and send limits live in Redis through
 * RedisService. sendCode stores the code before queueing, so a Redis failure throws before any
 * mail is queued. validateCode later checks the code and removes it; validate is a separate
 * per-minute limit that callers run before sending.
 */
package com.crm.rely.backend.service;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Queues mail for the mail service on EMAIL.NEW and keeps verification codes in Redis.
 */
@Service
public class EmailService {

    /**
     * Prefix of the key under which a receiver's code is stored, followed by the address.
     */
    private static final String CODE_KEY = "EMAIL_CODE_";
    private static final String LIMIT_KEY = "EMAIL_LIMIT_";
    /**
     * 60 seconds, as 60 × 1000 ms.
     */
    private static final long LIMIT_MILLIS = 60 * 1000L;

    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private RedisService redisService;

    public void sendEmail(SysEmailSendEntity entity) {
        mqSendService.send("EMAIL.NEW", entity);
    }

    /**
     * Keeps the code for the mail's receiver for the given milliseconds, then sends the mail.
     */
    public void sendCode(SysEmailSendEntity entity, String code, Long expireMillis) throws ServiceException {
        // The key uses the value getUsers returns, so validateCode finds it only when called with
        // that same string as email.
        redisService.save(CODE_KEY + entity.getUsers(), code, expireMillis);
        sendEmail(entity);
    }

    /**
     * A code is good once: a wrong or expired code fails, a right one is used up.
     */
    public void validateCode(String email, String code) throws ServiceException {
        String saved = redisService.getEntity(CODE_KEY + email, String.class);
        // A null saved value means no code was stored or it has expired; both fail the same way as
        // a wrong code.
        if (saved == null || !saved.equals(code)) {
            throw ServiceException.exception("email_code_error");
        }
        // Removed only after a match, so a failed attempt leaves the code usable until it expires.
        redisService.remove(CODE_KEY + email);
    }

    /**
     * One mail of a type per account a minute: a second within the minute fails.
     */
    public void validate(String account, String type, String ip) throws ServiceException {
        // For type "register" and account "a" the key is EMAIL_LIMIT_register_a, so each type has
        // its own limit.
        String key = LIMIT_KEY + type + "_" + account;
        if (redisService.getEntity(key, String.class) != null) {
            throw ServiceException.exception("email_send_frequently");
        }
        // Only whether the key exists matters; the ip is stored as its value and expires after
        // 60,000 ms.
        redisService.save(key, ip, LIMIT_MILLIS);
    }
}
