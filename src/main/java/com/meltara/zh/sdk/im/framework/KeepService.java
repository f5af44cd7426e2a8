/*
 * On each start it publishes a heartbeat CHECK event, then starts the IM service tagged as
 * KeepService. On API 21 and above it also starts KeepJob through its action, so the job schedule
 * is refreshed. KeepJob's periodic run starts this service again, so each restarts the other;
 * binding returns null.
 */
package com.meltara.zh.sdk.im.framework;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.service.system.event.BeatMode;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HeartBeatEvent;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * Keeps the IM service alive by restarting it and the keep job whenever this service is started.
 */
public class KeepService extends Service {
    public static final String ACTION = "com.meltara.zhopensdk.ACTION_KEEP_SERVICE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GodsEye.global().publish(
            GodsEye.possessOn(new HeartBeatEvent(BeatMode.CHECK))
        );

        checkIMService();

        checkJobService();

        // START_STICKY lets the system recreate the service after a kill, repeating these checks.
        return START_STICKY;
    }

    protected void checkIMService() {
        ZLog.D("");
        try {
            final String pkgName = getPackageName();
            final Intent i = new Intent();
            i.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
            i.putExtra("tag", ZHIMService.WAKE_TAG.KeepService.value());
            i.setPackage(pkgName);
            startService(i);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void checkJobService() {
        // KeepJob is a JobService, which needs API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        ZLog.D("");
        try {
            final String pkgName = getPackageName();
            final Intent i = new Intent();
            i.setAction(KeepJob.ACTION);
            i.setPackage(pkgName);
            startService(i);
        } catch (Throwable e) {
            // A failed start is only printed and does not undo the IM service start above.
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
