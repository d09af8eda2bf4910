/*
 * Wraps Spring's MessageSource and always uses the current request's locale from
 * LocaleContextHolder.
 */
package com.crm.rely.backend.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Looks message keys up in the messages file, in the language of the request.
 */
@Component
public class LocaleMessage {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(String key) {
        // The key is its own fallback, so an unknown key such as "no_such_key" comes back
        // unchanged instead of failing.
        return getMessage(key, key);
    }

    public String getMessage(String key, String defaultMessage) {
        return messageSource.getMessage(key, null, defaultMessage, LocaleContextHolder.getLocale());
    }
}
