/*
 * Starts and ends sessions for the handlers of subclasses. login stores the user in Redis under a
 * fresh token and hands the token back, InfoEntityArgumentResolver later reads that entry by the
 * Access-Token header, and logout deletes it.
 */
package com.crm.login.rely.backend.controller;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Sign-in sessions: the signed-in user is kept in Redis under an access token, which the
 * client sends back in the Access-Token header.
 */
public abstract class BaseLoginController {

    public static final String ACCESS_TOKEN = "Access-Token";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, passed to RedisService.save with each new
     * session.
     */
    public static final long SESSION_MILLIS = 24 * 60 * 60 * 1000L;

    @Autowired
    private RedisService redisService;

    /**
     * Keeps the user under a new access token and returns the token.
     */
    public String login(InfoEntity infoEntity, String source) throws ServiceException {
        // Each call makes a new token, so signing in twice leaves two separate sessions; the
        // earlier one is not removed.
        String accessToken = UUIDUtil.getUUID();
        // Set before saving so that the source is stored with the session; the caller's object is
        // changed as well.
        infoEntity.setSource(source);
        redisService.save(accessToken, infoEntity, SESSION_MILLIS);
        return accessToken;
    }

    public BaseResultDto logout(HttpServletRequest request) throws Exception {
        String accessToken = request.getHeader(ACCESS_TOKEN);
        // With no header there is nothing to remove, yet the answer is still logout_success.
        if (accessToken != null) {
            redisService.remove(accessToken);
        }
        return BaseResultDto.success("logout_success");
    }
}
