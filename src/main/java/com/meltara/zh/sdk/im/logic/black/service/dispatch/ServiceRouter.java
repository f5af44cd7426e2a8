/*
 * Static registry mapping each handler interface's Class to one implementation.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import java.util.HashMap;

public class ServiceRouter {
    private static HashMap<Class<?>, Object> implMap = new HashMap<>();

    public static <K extends IHandler, V extends K> void registerHandler(Class<K> clazz, V handler) {
        // First registration wins; later ones for the same interface are ignored, and lookups for
        // unregistered interfaces return null.
        if (implMap.get(clazz) == null) {
            implMap.put(clazz, handler);
        }
    }

    public static <K extends IHandler> K getHandler(Class<K> clazz) {
        return (K) implMap.get(clazz);
    }
}
