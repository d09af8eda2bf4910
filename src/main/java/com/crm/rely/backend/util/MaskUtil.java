/*
 * Hides the middle of a text with stars, keeping a given number of characters at each end.
 */
package com.crm.rely.backend.util;

public class MaskUtil {

    /**
     * Keeps the first prefix and last suffix characters and stars the rest; a text too short to
     * mask is returned as it is.
     */
    public static String mask(String text, int prefix, int suffix) {
        // A text no longer than prefix plus suffix is returned unchanged: "12345" with 2 and 3
        // stays "12345".
        if (text == null || text.length() <= prefix + suffix) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, prefix));
        for (int i = prefix; i < text.length() - suffix; i++) {
            sb.append('*');
        }
        // With 2 and 3, "1234567890" becomes "12*****890".
        return sb.append(text.substring(text.length() - suffix)).toString();
    }
}
