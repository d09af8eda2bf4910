/*
 * Rewrites the msg of every outgoing BaseResultDto just before it is serialized, turning a message
 * key into text for the request's locale. This covers ResultWithPagerDto, BaseReportResultDto and
 * the error results from ServiceExceptionHandler.
 */
package com.crm.rely.backend.configuration;

import com.crm.rely.backend.core.dto.base.BaseResultDto;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Answers a result's message in the request's language when it is a key of the messages file.
 */
@RestControllerAdvice
public class ResultMessageAdvice implements ResponseBodyAdvice<Object> {

    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // Accepts every return type and converter; the filtering happens in beforeBodyWrite.
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
                                  Class<? extends HttpMessageConverter<?>> selectedConverterType,
                                  ServerHttpRequest request, ServerHttpResponse response) {
        // Bodies of other types pass untouched, and a null msg, as from
        // BaseResultDto.result(code), is skipped rather than looked up.
        if (body instanceof BaseResultDto && ((BaseResultDto) body).getMsg() != null) {
            BaseResultDto result = (BaseResultDto) body;
            // Changes the body object in place. A key missing from the messages file stays as it
            // is, because LocaleMessage falls back to the key.
            result.setMsg(localeMessage.getMessage(result.getMsg()));
        }
        return body;
    }
}
