/*
 * Keeps only the device token from HMS push callbacks. The token is logged and written into the
 * private "push" SharedPreferences file, which the other receivers in this package share, each
 * under its own key.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.huawei.hms.support.api.push.PushReceiver;

public class HWPushReceiver extends PushReceiver {

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {

    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.w("push", "onToken  " + token);

        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ZHConst.HW_TOKEN, token);
        // commit() writes synchronously before returning, and its boolean result is ignored.
        editor.commit();
    }
}
