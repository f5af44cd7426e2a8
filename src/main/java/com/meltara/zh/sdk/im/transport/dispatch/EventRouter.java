/*
 * Keeps one listener per ReceiverType in a static map; registering a type again replaces the
 * earlier listener, and getReceiver returns null for an unregistered type.
 */
package com.meltara.zh.sdk.im.transport.dispatch;

import java.util.HashMap;

public class EventRouter {

    private static HashMap<ReceiverType, Object> handlerMap = new HashMap<>();

    public static <V extends IRequestListener> void registerReceiver(ReceiverType type, V handler) {
        handlerMap.put(type, handler);
    }

    public static <V extends IRequestListener> V getReceiver(ReceiverType type) {
        return (V)handlerMap.get(type);
    }
}
