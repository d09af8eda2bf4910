package com.crm.rely.backend.configuration;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a failed request with an error result whose message is the failure's text, looked up
 * in the messages file when it is a key there.
 */
@RestControllerAdvice
public class ServiceExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ServiceExceptionHandler.class);

    @Autowired
    private LocaleMessage localeMessage;

    @ExceptionHandler(ServiceException.class)
    public BaseResultDto serviceException(ServiceException e) {
        return BaseResultDto.error(localeMessage.getMessage(e.getMessage()));
    }

    @ExceptionHandler(Exception.class)
    public BaseResultDto exception(Exception e) {
        log.error("request failed", e);
        return BaseResultDto.error(localeMessage.getMessage("system_error"));
    }
}
