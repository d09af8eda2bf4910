/*
 * Decides whether a country value means China. It accepts CN, CHN or China in any case, or the
 * Chinese-script name exactly; null is false.
 */
package com.crm.rely.backend.util;

public class CountryUtil {

    /**
     * Whether a country code or name stands for mainland China.
     */
    public static boolean isCN(String country) {
        return country != null && ("CN".equalsIgnoreCase(country) || "CHN".equalsIgnoreCase(country)
                || "China".equalsIgnoreCase(country) || "中国".equals(country));
    }
}
