/*
 * A checked exception for business failures. Callers throw it with a message key, or with a text
 * pattern filled from arguments.
 */
package com.crm.rely.backend.exception;

import org.slf4j.helpers.MessageFormatter;

/**
 * A business failure; its message is a key of the messages file or a plain text.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    /**
     * A message whose {} marks are filled from the arguments in turn.
     */
    public ServiceException(String message, Object... args) {
        // Each {} takes the next argument in turn; a {} with no argument left stays as {}. Only
        // the formatted text is kept, so no cause is attached.
        super(MessageFormatter.arrayFormat(message, args).getMessage());
    }

    /**
     * Same as the one-argument constructor, in a form that reads well after throw.
     */
    public static ServiceException exception(String key) {
        return new ServiceException(key);
    }
}
