/*
 * Tracks whether the app's package is in the foreground by polling once a second on a background
 * thread started from the constructor. Each poll writes a static volatile flag that isAppFront
 * reads from other threads. When the flag flips, it logs a front or back switch and publishes an
 * AppStateEvent. When the gap between polls exceeds five seconds, it publishes a HibernateEvent.
 * Each start call creates another watcher with its own endless thread.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import android.util.Log;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HibernateEvent;

import org.meltara.zhaohu.godseye.GodsEye;

public class AppStateWatcher {

    /**
     * Only touched by the polling thread; zero means no pass has finished yet, so the first pass
     * skips the gap check.
     */
    private long lastCheckTime = 0L;

    /**
     * volatile so that readers on other threads see the polling thread's latest value.
     */
    private static volatile boolean isFront = false;

    private static final String TAG = "AppStateWatcher";

    private AppStateWatcher() {
        // Runs once on the caller's thread so isFront is already set before the loop's first
        // one-second sleep.
        detectClientAppState();
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    boolean lastState = isFront;
                    detectClientAppState();
                    if (lastState != isFront) {
                        notifyClientAppStateChange(isFront);
                    }
                    long now = System.currentTimeMillis();
                    if (lastCheckTime > 0) {
                        // The loop sleeps only one second, so a longer gap, such as 7000 ms
                        // between passes, means the thread was held back from running.
                        if (now - lastCheckTime > 5000) {
                            Log.e(TAG, "sleep over 5s");
                            GodsEye.global().publish(GodsEye.possessOn(new HibernateEvent()));
                        }
                    }
                    lastCheckTime = now;
                }
            }
        }.start();
    }

    public static void start() {
        new AppStateWatcher();
    }

    public static boolean isAppFront() {
        return isFront;
    }

    private void notifyClientAppStateChange(boolean isFront) {
        if (isFront) {
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.FRONT_SWITCHOVER));
        } else {
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.BACK_SWITCHOVER));
        }
        GodsEye.global().publish(GodsEye.possessOn(new AppStateEvent(isFront)));
    }

    private void detectClientAppState() {
        isFront = ProcessUtil.isProcessInFront(ZHClientBlack.getAppContext(), ZHClientBlack.getAppContext().getPackageName());
        Log.i(TAG, "isFront:" + isFront);
    }

}
