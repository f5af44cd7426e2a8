/*
 * Saves the Meizu push id once registration reports success, and leaves every other Meizu callback
 * empty, including the plain onRegister(String) variant and incoming messages. The id is stored
 * only from onRegisterStatus, under ZHConst.MZ_TOKEN in the shared "push" preferences.
 */
package com.meltara.zh.sdk.im.logic.white.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MZPushReceiver extends MzPushMessageReceiver {


    @Override
    public void onMessage(Context context, String s) {

    }

    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // Only a status code equal to the string "200" counts as success. TextUtils.equals returns
        // false for a null code, so null falls to the failure branch, which just logs the whole
        // status object.
        if(TextUtils.equals("200", status.code)){
            ZLog.D("meizu token:" + status.getPushId());

            SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ZHConst.MZ_TOKEN, status.getPushId());
            // The write is synchronous, and a later successful registration overwrites the stored
            // id.
            editor.commit();
        } else {
            ZLog.D("get meizu token fail:" + status);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }


    @Override
    public void onRegister(Context context, String s) {

    }
}
