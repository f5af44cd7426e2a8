/*
 * Defines numeric type codes and a table from Java classes to those codes, filled on first use.
 * getBaseTypeMapping fills the table on its first call and returns the shared map itself, so any
 * change a caller makes is seen by every later caller.
 */
package com.meltara.zh.sdk.baselib.aop;

import java.util.HashMap;

public class JsonConfig {

    public static final int TYPE_BYTE = 1;

    public static final int TYPE_SHORT = 2;

    public static final int TYPE_INT = 3;

    public static final int TYPE_STRING = 4;

    public static final int TYPE_OBJECT = 5;

    public static final int TYPE_MAP = 6;

    public static final int TYPE_LIST = 7;

    public static final int TYPE_BOOL = 8;

    public static final int TYPE_VOID = 9;

    public static final int TYPE_LONG = 10;


    private static HashMap<Class<?>, Integer> BASE_MAPPING = new HashMap<>();

    private static void initMap() {

        if (!BASE_MAPPING.isEmpty()) {
            return;
        }

        BASE_MAPPING.put(byte.class, TYPE_BYTE);
        BASE_MAPPING.put(Byte.class, TYPE_BYTE);

        BASE_MAPPING.put(short.class, TYPE_SHORT);
        BASE_MAPPING.put(Short.class, TYPE_SHORT);

        BASE_MAPPING.put(int.class, TYPE_INT);
        BASE_MAPPING.put(Integer.class, TYPE_INT);

        // Float and double, primitive or boxed, map to TYPE_INT and get no code of their own.
        // Char, Character and the OBJECT, MAP, LIST and VOID codes have no entries in the table.
        BASE_MAPPING.put(float.class, TYPE_INT);
        BASE_MAPPING.put(Float.class, TYPE_INT);

        BASE_MAPPING.put(double.class, TYPE_INT);
        BASE_MAPPING.put(Double.class, TYPE_INT);

        BASE_MAPPING.put(long.class, TYPE_LONG);
        BASE_MAPPING.put(Long.class, TYPE_LONG);

        BASE_MAPPING.put(boolean.class, TYPE_BOOL);
        BASE_MAPPING.put(Boolean.class, TYPE_BOOL);

        BASE_MAPPING.put(String.class, TYPE_STRING);

    }


    public static HashMap getBaseTypeMapping() {
        initMap();
        return BASE_MAPPING;
    }
}
