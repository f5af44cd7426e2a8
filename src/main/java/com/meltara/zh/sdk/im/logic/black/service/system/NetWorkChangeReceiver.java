/*
 * Turns Android connectivity broadcasts into net-up and net-down events published on the GodsEye
 * bus. start() builds an instance whose constructor registers an inner receiver on the app context
 * and records the start time. Each broadcast first passes checkForService, which returns true only
 * when ZHClientBlack.get() is non-null; otherwise it fires service start intents and the broadcast
 * is dropped. Broadcasts within 100 ms of registration are also dropped, and the rest go to
 * notifyNetStatus. That method uses isAvailable so that an "up" event is published only on the
 * first available reading after a loss, while every unavailable reading publishes a "down" event.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.frame.event.NetEvent;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.framework.ZHIMService;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;

import org.meltara.zhaohu.godseye.GodsEye;

public class NetWorkChangeReceiver {

    public static final String TAG = "NetWorkChangeReceiver";
    /**
     * Registration time in milliseconds, compared against each broadcast's arrival to skip the one
     * delivered right after registering.
     */
    private long startTime;
    /**
     * Starts false, so the first available reading after start always publishes an up event.
     */
    private boolean isAvailable = false;

    private NetWorkChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetReceiver netReceiver = new NetReceiver();
        // The inner receiver holds a reference to this outer instance, so the instance stays
        // reachable through this registration even though start() keeps nothing.
        ZHClientBlack.getAppContext().registerReceiver(netReceiver, intentFilter);
        startTime = System.currentTimeMillis();
    }

    /**
     * NetWorkChangeReceiver start receive.
     */
    public static void start() {
        // The constructor does all the work and nothing is stored, so every call registers one
        // more receiver and each broadcast is then handled once per registration.
        new NetWorkChangeReceiver();
    }

    /**
     * Returns false whenever the client is missing, including when a start intent throws (the
     * Throwable is only printed), so the caller drops that broadcast and relies on a later one.
     */
    private boolean checkForService(final Context context) {
        if (ZHClientBlack.get() != null) {
            ZLog.D("true");
            return true;
        } else {
            ZLog.D("start service");
            try {
                String packageName = context.getPackageName();
                ZLog.D(packageName);
                Intent intent = new Intent();
                intent.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
                intent.putExtra("tag", ZHIMService.WAKE_TAG.NetReceiver.value());
                // Restricting the intent to this app's package makes it explicit, which Android
                // 5.0 and later require for startService.
                intent.setPackage(packageName);
                context.startService(intent);
                Intent intentKeepService = new Intent();
                intentKeepService.setAction("com.meltara.zhopensdk.ACTION_KEEP_SERVICE");
                intentKeepService.setPackage(packageName);
                context.startService(intentKeepService);
                // Below API 21 only the IM and keep services are started and the keep-job intent
                // is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return false;
                }
                Intent intentKeepJob = new Intent();
                intentKeepJob.setAction("com.meltara.zhopensdk.ACTION_KEEP_JOB");
                intentKeepJob.setPackage(packageName);
                context.startService(intentKeepJob);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!checkForService(context)) {
                return;
            }

            // CONNECTIVITY_ACTION is sticky, so registering delivers the last value at once; for
            // example a broadcast 40 ms after registration is ignored, one at 150 ms is handled.
            if (System.currentTimeMillis() - startTime < 100) {
                Log.i(TAG, "first time so fast, sticky broad");
                return;
            }

            Log.i(TAG, "NetWorkChangeReceiver >> onReceive . Action == " + intent.getAction());
            notifyNetStatus();
        }
    }

    /**
     * synchronized keeps the read-compare-write of isAvailable atomic if broadcasts overlap.
     */
    private synchronized void notifyNetStatus() {
        boolean isOk = NetworkUtils.isNetworkAvailable(ZHClientBlack.getAppContext());
        Log.i(TAG, "notifyNetStatus,isOk:" + isOk);
        // Example: readings up, up, down, up publish true, nothing, false, true; repeated down
        // readings each publish false again.
        if (isOk && !isAvailable) {
            isAvailable = true;
            NetworkUtils.setDataTransMulti(ZHClientBlack.getAppContext());
            GodsEye.global().publish(GodsEye.possessOn(new NetEvent(true)));
        } else if (!isOk) {
            isAvailable = false;
            GodsEye.global().publish(GodsEye.possessOn(new NetEvent(false)));
        }

    }

}
