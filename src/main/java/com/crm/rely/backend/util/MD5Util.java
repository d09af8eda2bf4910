/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lower-case hex characters.
 */
package com.crm.rely.backend.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digest as 32 lower-case hex characters.
 */
public class MD5Util {

    public static String getMD5(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a negative byte as its unsigned value, so -1 gives "ff", and every
                // byte gives exactly two characters.
                sb.append(String.format("%02x", b));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            // MD5 is required in every Java platform, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
