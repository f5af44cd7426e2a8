package com.meltara.zh.sdk.baselib.magi.task.processor;

import com.meltara.zh.sdk.baselib.magi.task.ICancelable;
import com.meltara.zh.sdk.baselib.magi.task.IProcessor;

import java.util.concurrent.ThreadPoolExecutor;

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
        // The pool's rejection handler decides what happens when the task cannot be accepted.
        mExecutor.execute(runnable);
        return new ICancelable() {
            @Override
            public boolean cancel() {
                // This succeeds only while the task is still waiting in the executor queue. A
                // running task is not interrupted, and false is returned.
                return mExecutor.remove(runnable);
            }
        };
    }
}
