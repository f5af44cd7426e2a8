/*
 * Handles Xiaomi push callbacks. A successful "register" command result yields the regId, which is
 * saved under the literal key "xmToken" in the shared "push" preferences. onReceiveMessage turns a
 * message whose extras have "ZHCH" equal to "1001" into a launch of cmb.pb.ui.SchemeEntryActivity.
 * The arrived, pass-through and register-result callbacks defer to the base class, and clicks do
 * nothing.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

public class XMPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }

    /**
     * 通知消息被点击时回调。
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /**
     * 用来接收服务器向客户端发送的通知消息，方法回调中可以获取通知消息的内容。
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }


    /**
     * 用来接收客户端向服务器发送命令后的响应结果。
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d("push", "xiao mi push call back  ");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Holds the first command argument, or null when the list is null or empty; for a register
        // command this is the regId. For example, arguments ["abc"] give "abc", and an empty list
        // gives null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 means success. Any other code is only logged, leaving an earlier
            // stored token in place.
            if (message.getResultCode() == 0L) {
                Log.d("push", "xiao mi push id: " + cmdArg1);
                SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The key is the literal "xmToken" rather than a ZHConst constant. apply() writes
                // asynchronously, unlike the commit() used by the other receivers.
                editor.putString("xmToken", cmdArg1);
                editor.apply();
            } else {
                Log.d("push", "xiao mi push code: " + message.getResultCode());
            }
        } else {
            // Commands other than register are only logged by name.
            Log.d("push", "xiao mi push cmd: " + command);
        }
    }

    /**
     * 用来接收客户端向服务器发送注册命令后的响应结果。
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage == null) return;
        // Uses the same launch logic as VIVOPushReceiver.onNotificationMessageClicked, except that
        // the fields come from getExtra() and PushType is "3". Exceptions from building or
        // starting the intent are caught and only logged.
        try {

            Map<String, String> params = miPushMessage.getExtra();
            if (params != null && "1001".equals(params.get("ZHCH"))) {
                Intent intent = new Intent();
                // NEW_TASK is required because the receiver context is not an Activity. A key
                // missing from the extras map becomes a null extra.
                intent.setClassName(context, "cmb.pb.ui.SchemeEntryActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Bundle bundle = new Bundle();
                bundle.putString("PushType", "3");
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
