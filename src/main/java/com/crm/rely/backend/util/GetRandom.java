/*
 * Makes random digit strings and time-stamped order numbers using ThreadLocalRandom, so threads do
 * not contend for one generator.
 */
package com.crm.rely.backend.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

public class GetRandom {

    /**
     * A string of the given number of random digits.
     */
    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each position is 0 to 9 and leading zeros are kept; a length of 0 gives an empty
            // string.
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }

    /**
     * An order number: the prefix, the time to the millisecond and six random digits.
     */
    public static String getOrderNo(String prefix) {
        // Prefix "W" gives "W", 17 time digits and 6 random digits, 24 characters in all. Numbers
        // made in the same millisecond differ only in the random digits.
        return prefix + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + getRandom(6);
    }
}
