/*
 * Stand-in for the Meizu push entry point (com.meizu.cloud.pushsdk.PushManager), a device push
 * service bound to Flyme's system service. Registration is accepted and ignored, so no register
 * status ever reaches a MzPushMessageReceiver.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }
}
