/*
 * Stand-in for the Huawei push agent receiver base (com.huawei.android.pushagent.PushReceiver): a
 * plain BroadcastReceiver whose onReceive does nothing, with no-op callbacks for messages, events
 * and tokens, and the nested Event type the callbacks name.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /**
     * The kind of a push agent event; no event is ever delivered by this stand-in.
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
