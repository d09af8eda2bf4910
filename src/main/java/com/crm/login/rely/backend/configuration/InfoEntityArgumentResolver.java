/*
 * Lets any handler take the signed-in user as a plain InfoEntity parameter. The class is both the
 * MVC configurer and the resolver: addArgumentResolvers adds this same bean to Spring's list,
 * supportsParameter then claims parameters, and resolveArgument reads the session that
 * BaseLoginController.login wrote to Redis under the token it returned.
 */
package com.crm.login.rely.backend.configuration;

import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * Gives a handler parameter of type InfoEntity the user signed in under the request's
 * Access-Token; a request without a live session fails with not_login.
 */
@Configuration
public class InfoEntityArgumentResolver extends WebMvcConfigurerAdapter implements HandlerMethodArgumentResolver {

    @Autowired
    private RedisService redisService;

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> argumentResolvers) {
        argumentResolvers.add(this);
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches the declared type exactly, so a parameter typed as a subclass or supertype of
        // InfoEntity is not filled here.
        return InfoEntity.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        // The header value is used as the Redis key, just as login returned it; nothing is cached
        // here, so the store is read on every request.
        InfoEntity infoEntity = redisService.getEntity(webRequest.getHeader(BaseLoginController.ACCESS_TOKEN), InfoEntity.class);
        if (infoEntity == null) {
            // The handler never runs; ServiceExceptionHandler answers with an error result built
            // from this exception's message.
            throw ServiceException.exception("not_login");
        }
        return infoEntity;
    }
}
