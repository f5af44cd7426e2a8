/*
 * Reports whether a list is null or has no elements, treating both alike.
 */
package com.meltara.zh.sdk.baselib.utils.lang;

import java.util.List;

public class ListUtils {

    public static <T> boolean isNullorEmpty(List<T> value) {
        if (value == null || value.size() == 0) {
            return true;
        }
        return false;
    }
}
