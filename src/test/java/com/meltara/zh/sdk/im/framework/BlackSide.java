package com.meltara.zh.sdk.im.framework;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * For tests: the IM side's client (ZHClientBlack) without starting the IM service, holding only its
 * context and the services a test registers, while the app side's client is hidden. close() puts
 * back whatever was there before, so a started SDK of another test is left as it was.
 */
public final class BlackSide implements AutoCloseable {
    private final Object savedBlack;
    private final Context savedWhiteContext;

    public BlackSide(Context context) throws Exception {
        savedBlack = blackField().get(null);
        savedWhiteContext = white().mContext;
        blackField().set(null, null);
        ZHIMClient.initialize(context);
        white().mContext = null;
    }

    public <T> BlackSide register(Class<T> clazz, T service) {
        ZHIMClient.getInstance().register(clazz, service);
        return this;
    }

    @Override
    public void close() throws Exception {
        blackField().set(null, savedBlack);
        white().mContext = savedWhiteContext;
    }

    private static Field blackField() throws Exception {
        Field field = ZHIMClient.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    private static ZHAppClient white() throws Exception {
        Field field = ZHAppClient.class.getDeclaredField("instance");
        field.setAccessible(true);
        return (ZHAppClient) field.get(null);
    }
}
