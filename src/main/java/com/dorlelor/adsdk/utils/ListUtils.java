/*
 * Null-tolerant list helpers: reuse or create an empty list, test for null or empty, and read by
 * index without throwing past the end.
 */
package com.dorlelor.adsdk.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * A non-null list is cleared in place and returned, so other holders of it also see it
     * emptied.
     */
    public static <T> ArrayList<T> getEmptyArrayList(ArrayList<T> list) {
        if (list == null) {
            list = new ArrayList<T>();
        } else {
            list.clear();
        }
        return list;
    }

    public static boolean isListNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static <T> T getIndexOfItem(ArrayList<T> list, int index) {
        T result = null;
        if (!ListUtils.isListNullOrEmpty(list)) {
            // With size 3, index 3 returns null rather than throwing.
            if (index < list.size())
                result = list.get(index);
        }

        return result;
    }
}
