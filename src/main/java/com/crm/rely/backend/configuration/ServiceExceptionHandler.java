/*
 * Turns exceptions thrown by handlers into BaseResultDto error answers that carry code 500 in the
 * body. Spring picks the most specific handler, so a ServiceException goes to serviceException and
 * anything else goes to exception.
 */
package com.crm.rely.backend.configuration;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a failed request with an error result whose message is the failure's text (a key of
 * the messages file is looked up as the answer is written).
 */
@RestControllerAdvice
public class ServiceExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ServiceExceptionHandler.class);

    @ExceptionHandler(ServiceException.class)
    public BaseResultDto serviceException(ServiceException e) {
        // Not logged, unlike the catch-all below.
        return BaseResultDto.error(e.getMessage());
    }

    @ExceptionHandler(Exception.class)
    public BaseResultDto exception(Exception e) {
        // Logs the full stack trace, while the client only gets the system_error key, so the
        // exception's details stay out of the answer.
        log.error("request failed", e);
        return BaseResultDto.error("system_error");
    }
}
