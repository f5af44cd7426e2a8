/*
 * Does the same token handling as HWPushReceiver, but through the older pushagent
 * PushEventReceiver API. The token is logged and saved under ZHConst.HW_TOKEN in the "push"
 * preferences. Both receivers use the same key, so whichever delivers a token last overwrites the
 * other.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HWPushReceiverV1 extends PushEventReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        // Returns false without reading the payload bytes or the bundle.
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {

    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.w("push", "onToken  " + token);

        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ZHConst.HW_TOKEN, token);
        editor.commit();
    }
}
