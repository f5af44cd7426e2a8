/*
 * Handles vivo push callbacks. The registration id is saved under ZHConst.VIVO_TOKEN in the shared
 * "push" preferences. A tapped notification whose params have "ZHCH" equal to "1001" opens
 * cmb.pb.ui.SchemeEntryActivity, with the message fields copied into extras.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VIVOPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String s) {
        System.out.println("vivo id:" + s);

        SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ZHConst.VIVO_TOKEN, s);
        editor.commit();
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        if (msg == null) return;
        // An exception while building or starting the intent, for instance an unresolvable target
        // class, is caught and only logged.
        try {

            Map<String, String> params = msg.getParams();
            // A message with null params, or with any other ZHCH value, does nothing.
            if (params != null && "1001".equals(params.get("ZHCH"))) {
                Intent intent = new Intent();
                intent.setClassName(context, "cmb.pb.ui.SchemeEntryActivity");
                // NEW_TASK is needed because the receiver's context is not an Activity, and
                // setClassName(context, ...) targets this app's own package.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                // "6" marks the vivo path, while the Xiaomi receiver sends "3". Keys missing from
                // params become null extras.
                bundle.putString("PushType", "6");
                bundle.putString("MsgId", params.get("MsgId"));
                bundle.putString("ToUserId", params.get("ToUserId"));
                bundle.putString(ZHConst.URL, params.get(ZHConst.URL));
                bundle.putString("PT", params.get("PT"));
                bundle.putString("UserId", params.get("UserId"));
                bundle.putString("AppFunc", "zhaohu");

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ZLog.D("onReceiveMessage has wrong,e:" + e.getMessage());
        }
    }
}
