/*
 * Checks six-digit one-time codes. verifyCode works out the current 30-second step and compares
 * the given code with the codes made for that step and its two neighbours.
 */
package com.crm.rely.backend.util;

import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

/**
 * Time-based one-time codes (RFC 6238: HMAC-SHA1, 30 second steps, 6 digits) from a Base32
 * secret; the step before and the step after are accepted too.
 */
public class GoogleAuthenticatorUtil {

    public static boolean verifyCode(String secret, String code) {
        if (secret == null || code == null) {
            return false;
        }
        // Whole 30-second periods since the epoch; every time in the same period gives the same
        // step.
        long step = System.currentTimeMillis() / 30000L;
        // Trying steps −1, 0 and +1 allows for up to about 30 seconds of clock difference or
        // typing delay.
        for (long i = -1; i <= 1; i++) {
            // Pads the number to six digits, so 42 becomes "000042"; the given code is trimmed
            // before comparing.
            if (String.format("%06d", code(secret, step + i)).equals(code.trim())) {
                return true;
            }
        }
        return false;
    }

    static int code(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // The Base32 decoder expects upper case, so a lower-case secret is converted first.
            mac.init(new SecretKeySpec(new Base32().decode(secret.toUpperCase()), "HmacSHA1"));
            // The step is hashed as an 8-byte big-endian counter.
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            // The low 4 bits of the last byte pick an offset from 0 to 15, from which 4 bytes are
            // read.
            int offset = hash[hash.length - 1] & 0xf;
            // Masking off the sign bit keeps the number non-negative before it is reduced to its
            // last six digits.
            return (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
