/*
 * Encodes a string's UTF-8 bytes as standard padded Base64.
 */
package com.crm.rely.backend.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {

    public static String toBase64String(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
