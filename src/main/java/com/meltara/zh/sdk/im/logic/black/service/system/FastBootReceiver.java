/*
 * Broadcast receiver that, for any intent it receives, starts the IM service inside the app's own
 * package, tagged as a fast-boot wake, and then starts the keep service.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.framework.ZHIMService;

public class FastBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZLog.D(intent.getAction());
        checkForService(context);
    }

    public void checkForService(Context context) {
        ZLog.D("start service");
        try {
            String packageName = context.getPackageName();
            ZLog.D(packageName);
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE"); //用的服务是im
            serviceIntent.putExtra("tag", ZHIMService.WAKE_TAG.FastBoot.value());
            // Limiting the intent to this package keeps the action-only intent from resolving to
            // another app's service.
            serviceIntent.setPackage(packageName);

            context.startService(serviceIntent);

            Intent keepIntent = new Intent();
            keepIntent.setAction("com.meltara.zhopensdk.ACTION_KEEP_SERVICE");
            keepIntent.setPackage(packageName);
            context.startService(keepIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
