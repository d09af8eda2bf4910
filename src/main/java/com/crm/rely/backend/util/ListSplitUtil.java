/*
 * Cuts a list into consecutive chunks of up to 500 for batch work, keeping the original order.
 */
package com.crm.rely.backend.util;

import java.util.ArrayList;
import java.util.List;

public class ListSplitUtil {

    private static final int SIZE = 500;

    /**
     * Splits a list into chunks of at most 500 elements, for batch inserts.
     */
    public static <T> List<List<T>> split(List<T> list) {
        List<List<T>> lists = new ArrayList<>();
        for (int i = 0; i < list.size(); i += SIZE) {
            // Each chunk is copied into its own ArrayList, so changing a chunk does not touch the
            // source list. For example, 1,201 elements give chunks of 500, 500 and 201, and an
            // empty list gives no chunks.
            lists.add(new ArrayList<>(list.subList(i, Math.min(i + SIZE, list.size()))));
        }
        return lists;
    }
}
