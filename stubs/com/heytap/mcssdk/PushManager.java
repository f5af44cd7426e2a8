/*
 * Stand-in for the OPPO/HeyTap push entry point (com.heytap.mcssdk.PushManager), a device push
 * service bound to ColorOS's system service. No device here supports it, so isSupportPush is false
 * and callers take their other branches; a registration made anyway is accepted and ignored.
 */
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }
}
