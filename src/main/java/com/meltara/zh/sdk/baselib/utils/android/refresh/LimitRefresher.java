/*
 * Gives each non-null key its own Task, created once and kept in taskMap. Every post for that key
 * goes through the task's LimitHandler, which is built from the shared handler and interval.
 * Subclasses supply run, which receives the key.
 */
package com.meltara.zh.sdk.baselib.utils.android.refresh;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

public abstract class LimitRefresher<T> {

    private static final String TAG = "LimitRefresher";

    private Handler wkHandler;

    private int interval;

    private HashMap<T, Task> taskMap = new HashMap<>();

    public LimitRefresher(Handler wkHandler, int interval) {
        this.wkHandler = wkHandler;
        this.interval = interval;
    }

    public void post(final T tid) {
        if (null == tid) {
            Log.e(TAG, "can not post null TaskId");
            return;
        }
        Task task;
        synchronized (this) {
            task = taskMap.get(tid);
        }
        // The map is checked again inside the lock so that two threads posting a new key at once
        // still share one Task.
        if (null == task) {
            synchronized (this) {
                task = taskMap.get(tid);
                if (null == task) {
                    task = new Task(tid);
                    taskMap.put(tid, task);
                }
            }
        }
        task.post();
    }

    protected abstract void run(T tid);

    class Task {
        /**
         * Each task has its own LimitHandler, so posts for one key stay apart from posts for other
         * keys.
         */
        private LimitHandler limitHandler = new LimitHandler(wkHandler, interval);
        private Runnable runnable;

        Task(final T taskId) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LimitRefresher.this.run(taskId);
                }
            };
        }

        void post() {
            limitHandler.postLimit(runnable);
        }
    }
}
