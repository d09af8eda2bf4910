/*
 * Small Map helpers: a mutable single-entry map, a copy with values turned into strings, and a
 * sorted key=value query string.
 */
package com.crm.rely.backend.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class MapUtil {

    public static <K, V> Map<K, V> singletonMap(K key, V value) {
        // A HashMap, so unlike Collections.singletonMap the result can still be changed.
        Map<K, V> map = new HashMap<>(2);
        map.put(key, value);
        return map;
    }

    /**
     * The same entries with each value as a string; null values are left out.
     */
    public static Map<String, String> convertToStringMap(Map<String, ?> map) {
        Map<String, String> out = new HashMap<>(map.size());
        map.forEach((k, v) -> {
            if (v != null) {
                // Values are turned into text with String.valueOf, so 5 becomes "5".
                out.put(k, String.valueOf(v));
            }
        });
        return out;
    }

    /**
     * key=value pairs sorted by key and joined with &amp;; null and empty values are left out.
     */
    public static String getStringSortByKey(Map<String, ?> map) {
        // TreeMap sorts by the natural order of the keys, and a null key throws. For example,
        // {b=2, a=1, c=""} gives "a=1&b=2". Values are not URL-encoded.
        return new TreeMap<>(map).entrySet().stream()
                .filter(e -> e.getValue() != null && !"".equals(String.valueOf(e.getValue())))
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
    }
}
