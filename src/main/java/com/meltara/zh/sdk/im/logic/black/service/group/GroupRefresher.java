/*
 * Runs full group refreshes keyed by group id on a dedicated background handler thread. It builds
 * on LimitRefresher with a time limit of 10 * 1000. One instance is created lazily and shared, and
 * each run asks GroupWorker for a total refresh and ignores the result.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.utils.android.refresh.LimitRefresher;

public class GroupRefresher extends LimitRefresher<Long> {

    private static final String TAG = "GroupRefresher";
    private static GroupRefresher refresher;

    public static GroupRefresher inst() {
        // Double-checked creation. The handler thread is started once, together with the single
        // instance.
        if (refresher == null) {
            synchronized (GroupRefresher.class) {
                if (refresher == null) {
                    HandlerThread hand = new HandlerThread("GroupRefresherThread");
                    hand.start();
                    Handler handler = new Handler(hand.getLooper());
                    // The time limit passed to LimitRefresher is 10 * 1000 = 10000.
                    refresher = new GroupRefresher(handler, 10 * 1000);
                }
            }
        }
        return refresher;
    }


    private GroupRefresher(Handler handler, int timeLimit) {
        super(handler, timeLimit);
    }

    @Override
    public void post(Long key) {
        super.post(key);
    }

    @Override
    protected void run(Long key) {
        Log.i(TAG, "executeTask：" + key);

        // Uses EMPTY_CALLBACK, so the outcome of the refresh is not reported anywhere.
        GroupWorker.refreshGroupTotalInfo(key, 0L, ResultCallback.EMPTY_CALLBACK);
    }
}
