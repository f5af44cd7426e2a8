/*
 * Listening handle with no listener attached: stopListen can still cancel the task, plainly for 1
 * and with interrupt for 2, and isListening is always false.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITask;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListening;

public class SimpleListening<R> implements ITaskListening<R> {
    private ITask<R> mTask;

    SimpleListening(ITask<R> task) {
        mTask = task;
    }

    @Override
    public ITask<R> task() {
        return mTask;
    }

    @Override
    public void stopListen(int options) {
        if (options > 0) {
            mTask.cancel(options > 1);
        }
    }

    @Override
    public boolean isListening() {
        return false;
    }
}
