/*
 * Builds a display name from first, middle and last parts. The order and separator depend on the
 * country, decided by CountryUtil.isCN. Blank parts are dropped so no separator is ever doubled.
 */
package com.crm.rely.backend.util;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;

/**
 * Composes a person's name: family name first for China, given name first elsewhere.
 */
public class CustomInfoUtil {

    public static String getName(CustomInfoTable table) {
        return getNameByCountry(table.getFirstName(), table.getMiddle(), table.getLastName(), table.getCountry());
    }

    public static String getName(String firstName, String middle, String lastName) {
        return join(" ", firstName, middle, lastName);
    }

    public static String getNameByCountry(String firstName, String middle, String lastName, String country) {
        if (CountryUtil.isCN(country)) {
            // For China the order is reversed and nothing goes between the parts: lastName "X" and
            // firstName "Y" give "XY", where elsewhere they give "Y X".
            return join("", lastName, middle, firstName);
        }
        return getName(firstName, middle, lastName);
    }

    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Null and blank parts are skipped and the rest are trimmed, so ("A", null, "C") gives
            // "A C".
            if (part != null && !part.trim().isEmpty()) {
                // The separator goes only before parts after the first one added, so there is none
                // at the start.
                sb.append(sb.length() > 0 ? separator : "").append(part.trim());
            }
        }
        return sb.toString();
    }
}
