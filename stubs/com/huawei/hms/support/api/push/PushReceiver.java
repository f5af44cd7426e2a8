/*
 * Stand-in for the HMS push receiver base (com.huawei.hms.support.api.push.PushReceiver): a plain
 * BroadcastReceiver whose onReceive does nothing, with no-op callbacks for messages, events and
 * tokens, and the nested Event type the callbacks name.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /**
     * The kind of an HMS push event; no event is ever delivered by this stand-in.
     */
    public enum Event {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }
}
