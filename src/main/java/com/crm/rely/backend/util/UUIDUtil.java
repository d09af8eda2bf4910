/*
 * Yields 32 lowercase hex characters: a random UUID with the dashes removed.
 */
package com.crm.rely.backend.util;

import java.util.UUID;

public class UUIDUtil {

    /**
     * A random UUID without its dashes.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
