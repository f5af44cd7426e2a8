/*
 * Stand-in for the Xiaomi MiPush client entry point (com.xiaomi.mipush.sdk.MiPushClient), a device
 * push service that ships outside Maven Central and needs the vendor's system service. Nothing is
 * registered with any server: registration is accepted and ignored, so no register command result
 * ever reaches a PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /**
     * Accepts the app id and key and registers nothing.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    /**
     * There are no vendor notifications to clear, so this returns at once; it is safe with any
     * context, null included.
     */
    public static void clearNotification(Context context) {
    }
}
