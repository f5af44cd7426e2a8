/*
 * Stand-in for Huawei's older push agent entry point (com.huawei.android.pushagent.PushManager), a
 * device push service bound to Huawei's system service. No token is requested from anywhere, so
 * no onToken callback follows.
 */
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }
}
