/*
 * Holds two Gson instances: a default one returned by global(), and a customised one built once in
 * the static initialiser and used by toJson and fromJson. The initialiser reads the builder's
 * private instanceCreators, fieldNamingPolicy and excluder by reflection, so the custom
 * reflective, @JsonAdapter and collection factories are built from the builder's own settings. It
 * then maps the types listed by JsonConfig to primitive adapters. The conversion methods swallow
 * every exception, time successful calls in the log, and fall back to an empty string or a no-arg
 * instance.
 */
package com.meltara.zh.sdk.baselib.gson;

import android.util.Log;

import com.meltara.zh.sdk.baselib.aop.JsonConfig;
import com.meltara.zh.sdk.baselib.gson.adapters.ZHCollectionTypeAdapterFactory;
import com.meltara.zh.sdk.baselib.gson.adapters.ZHJsonAdapterAnnotationTypeAdapterFactory;
import com.meltara.zh.sdk.baselib.gson.adapters.ZHReflectiveTypeAdapterFactory;
import com.meltara.zh.sdk.baselib.gson.adapters.ZHTypeAdapters;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;

import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class GSON {

    private static Gson comGson = new Gson();

    private static Gson gson;
    static {
        GsonBuilder builder = new GsonBuilder();
        // If any private field is missing or cannot be read, the exception is logged and the
        // custom factories are skipped, but the type mapping below still runs.
        try {
            Class gsonBuilderClass = builder.getClass();
            /* 读取InstanceCreator */
            Field declaredField1 = gsonBuilderClass.getDeclaredField("instanceCreators");
            declaredField1.setAccessible(true);
            Map<Type, InstanceCreator<?>> instanceCreators = (Map<Type, InstanceCreator<?>>) declaredField1.get(builder);
            ConstructorConstructor constructorConstructor = new ConstructorConstructor(instanceCreators);

            /* 读取字段命名策略 */
            Field declaredField2 = gsonBuilderClass.getDeclaredField("fieldNamingPolicy");
            declaredField2.setAccessible(true);
            FieldNamingStrategy fieldNamingPolicy = (FieldNamingStrategy) declaredField2.get(builder);

            /* 读取Excluder */
            Field declaredField3 = gsonBuilderClass.getDeclaredField("excluder");
            declaredField3.setAccessible(true);
            Excluder excluder = (Excluder) declaredField3.get(builder);

            // Factories registered on a builder are consulted before Gson's built-in reflective
            // and collection factories, so these take over plain objects and collections.
            builder.registerTypeAdapterFactory(
                    new ZHReflectiveTypeAdapterFactory(constructorConstructor, fieldNamingPolicy, excluder,
                            new ZHJsonAdapterAnnotationTypeAdapterFactory(constructorConstructor)));
            builder.registerTypeAdapterFactory(new ZHCollectionTypeAdapterFactory(constructorConstructor));
        } catch (Exception e) {
            Log.e("JsonTest", "", e);
        }

        // registerTypeAdapter binds each adapter to the exact key type only, not to its subtypes.
        Map<Type, Integer> baseTypeMapping = JsonConfig.getBaseTypeMapping();
        Iterator<Map.Entry<Type, Integer>> iterator = baseTypeMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Type, Integer> next = iterator.next();
            // Codes 1, 2, 3, 10, 4 and 8 select the byte, short, integer, long, string and boolean
            // adapters. Any other code registers nothing, so that type keeps Gson's default
            // handling; for example, an entry with code 10 makes its type use ZHTypeAdapters.LONG.
            if (next.getValue() == 1) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.BYTE);
            } else if (next.getValue() == 2) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.SHORT);
            } else if (next.getValue() == 3) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.INTEGER);
            } else if (next.getValue() == 10) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.LONG);
            } else if (next.getValue() == 4) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.STRING);
            } else if (next.getValue() == 8) {
                builder.registerTypeAdapter(next.getKey(), ZHTypeAdapters.BOOLEAN);
            }
        }

        gson = builder.create();
    }

    public static Gson global() {
        return comGson;
    }

    public static String toJson(Object obj) {
        // Any serialisation exception yields an empty string, and a null result is also mapped to
        // empty, so callers never get null.
        String json = "";
        try {
            long start = System.currentTimeMillis();
            json = gson.toJson(obj);
            Log.i("JsonParser", (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            return "";
        }
        if (json == null) {
            return "";
        }
        return json;
    }

    /**
     * When parsing throws or returns null, as Gson does for null or empty input, the type is cast
     * to Class and built through its no-arg constructor. A parameterised type fails that cast, and
     * the method then returns null.
     */
    public static <T> T fromJson(String json, Type type) {
        Object fromJson = null;
        try {
            long start = System.currentTimeMillis();
            fromJson = gson.fromJson(json, type);
            Log.i("JsonParser", (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            try {
                return (T) ((Class)type).newInstance();
            } catch (Exception e1) {
                return null;
            }
        }
        if (fromJson == null) {
            try {
                fromJson = ((Class<T>) type).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return (T) fromJson;
    }

    /**
     * Uses the same fallback as the String overload, but takes a Class, so no cast is needed; the
     * reader is not closed here.
     */
    public static <T> T fromJson(Reader jsonReader, Class<T> classOfT) {
        T fromJson = null;
        try {
            long start = System.currentTimeMillis();
            fromJson = gson.fromJson(jsonReader, classOfT);
            Log.i("JsonParser", (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            try {
                return classOfT.newInstance();
            } catch (Exception e1) {
                return null;
            }
        }
        if (fromJson == null) {
            try {
                fromJson = classOfT.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return fromJson;
    }
}
