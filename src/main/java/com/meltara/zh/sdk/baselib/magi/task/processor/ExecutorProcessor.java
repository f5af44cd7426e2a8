/*
 * Adapts a ThreadPoolExecutor to IProcessor. arrange submits the runnable at once and returns a
 * handle whose cancel tries to take the queued entry back out of the executor's work queue.
 */
package com.meltara.zh.sdk.baselib.magi.task.processor;

import com.meltara.zh.sdk.baselib.magi.task.ICancelable;
import com.meltara.zh.sdk.baselib.magi.task.IProcessor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AbstractExecutorService  线程池执行器
 */
class ExecutorProcessor implements IProcessor {
    private final ThreadPoolExecutor mExecutor;

    ExecutorProcessor(ThreadPoolExecutor executor) {
        mExecutor = executor;
    }

    @Override
    public ICancelable arrange(final Runnable runnable) {
        final Runnable queued;
        if (mExecutor instanceof ScheduledThreadPoolExecutor) {
            // A scheduled pool queues its own wrapper of the runnable, so that wrapper is what
            // cancel must remove.
            queued = (Runnable) ((ScheduledThreadPoolExecutor) mExecutor).schedule(runnable, 0, TimeUnit.NANOSECONDS);
        } else {
            mExecutor.execute(runnable);
            queued = runnable;
        }
        return new ICancelable() {
            @Override
            public boolean cancel() {
                // remove succeeds only while the entry still waits in the queue. A task a worker
                // has already taken keeps running, and cancel returns false.
                return mExecutor.remove(queued);
            }
        };
    }
}
