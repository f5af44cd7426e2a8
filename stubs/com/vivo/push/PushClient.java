/*
 * Stand-in for the vivo push client (com.vivo.push.PushClient), a device push service bound to
 * vivo's system service. One client per process; initialising and turning push on reach no
 * service, so no reg id and no state change are ever reported.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
    }
}
