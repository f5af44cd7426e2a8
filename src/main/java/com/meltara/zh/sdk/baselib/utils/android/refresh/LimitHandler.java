package com.meltara.zh.sdk.baselib.utils.android.refresh;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 限频执行：同一个 LimitHandler 上的任务在 interval 毫秒内最多执行一次
 *
 * A post after the quiet time runs at once on the handler. Posts inside the interval are merged
 * into one run at its end, so the last request is never lost.
 */
public class LimitHandler {

    private final Handler handler;
    private final int interval;

    private long lastRunTime;
    private boolean pending;
    private Runnable latest;

    public LimitHandler(Handler handler, int interval) {
        this.handler = handler;
        this.interval = interval;
    }

    public synchronized void postLimit(final Runnable runnable) {
        latest = runnable;
        if (pending) {
            return;
        }
        pending = true;
        long now = SystemClock.uptimeMillis();
        long delay = lastRunTime == 0 ? 0 : lastRunTime + interval - now;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Runnable toRun;
                synchronized (LimitHandler.this) {
                    pending = false;
                    lastRunTime = SystemClock.uptimeMillis();
                    toRun = latest;
                    latest = null;
                }
                toRun.run();
            }
        };
        if (delay <= 0) {
            handler.post(task);
        } else {
            handler.postDelayed(task, delay);
        }
    }
}
