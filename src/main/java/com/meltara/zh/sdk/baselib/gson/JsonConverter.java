/*
 * Static helpers that turn loose string values into colors, booleans and longs, each returning a
 * fixed default instead of throwing on bad input.
 */
package com.meltara.zh.sdk.baselib.gson;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 类似HashMap中存储的Json的转化工具，如{"color":"#ffffff"}等等
 */
public class JsonConverter {

    public static int toColor(String str) {
        // Opaque black is the fallback whenever parsing fails, including null or empty input.
        int color = 0xff000000;
        try {
            color = Color.parseColor(str);
        } catch (Exception e) {
            color = 0xff000000;
        }
        return color;
    }

    /**
     * Empty or null input returns defaultColor directly, without an attempt to parse.
     */
    public static int toColor(String str, int defaultColor) {
        if (TextUtils.isEmpty(str)) {
            return defaultColor;
        }

        int color;
        try {
            color = Color.parseColor(str);
        } catch (Exception e) {
            color = defaultColor;
        }
        return color;
    }

    public static boolean toBool(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Matching is case-insensitive, so "TRUE" and "True" give true; anything else, including
        // "1", gives false.
        if ("true".equals(str.toLowerCase())) {
            return true;
        }
        return false;
    }

    public static long toLong(String str) {
        try {
            // Parsing as a double accepts decimals and exponents. The cast truncates toward zero,
            // so "3.9" gives 3 and "-3.9" gives -3; out-of-range values clamp to the long limits
            // and "NaN" gives 0.
            double d = Double.parseDouble(str);
            return (long) d;
        } catch (Exception e) {
            return 0l;
        }

    }
}
