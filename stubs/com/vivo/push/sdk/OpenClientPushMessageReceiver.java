/*
 * Stand-in for the vivo push receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver): a
 * plain BroadcastReceiver whose onReceive does nothing, with no-op callbacks for the reg id and
 * notification clicks.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
