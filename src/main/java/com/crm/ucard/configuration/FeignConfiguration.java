/*
 * Adds headers to every outgoing Feign request. It forwards the caller's Access-Token and Language
 * headers and attaches a new Feign-Token. The pair Feign-Token to access token is saved in Redis,
 * so the access token can later be found from the Feign-Token.
 */
package com.crm.ucard.configuration;

import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * feign 拦截器，在内部服务调用其他内部服务的时候传入token
 **/
@Configuration
public class FeignConfiguration implements RequestInterceptor {
    @Autowired
    private RedisService redisService;
    @Override
    public void apply(RequestTemplate template) {
        // Outside a servlet request thread, such as a scheduled or async task, there are no
        // request attributes, so both forwarded headers stay null.
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        String accessToken = null;
        String language = null;
        if (null != requestAttributes) {
            HttpServletRequest request = requestAttributes.getRequest();
            //refer access token
            accessToken = request.getHeader("Access-Token");
            //refer application language
            language = request.getHeader("Language");
        }
        // A fresh UUID is made for each outgoing request, so every call gets its own Redis key.
        String feignToken = UUIDUtil.getUUID();
        // With no incoming token, the same UUID is sent as both Access-Token and Feign-Token, and
        // Redis maps it to itself.
        if (Strings.isNullOrEmpty(accessToken)) {
            accessToken = feignToken;
        }
        template.header("Access-Token", accessToken);
        template.header("Feign-Token", feignToken);
        //feign language
        template.header("Language", language);

        try {
            redisService.saveObject(feignToken, accessToken, 300000L);
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }
}
