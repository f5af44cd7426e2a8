/*
 * Implements every ITaskListener callback as a no-op except onError, which prints the stack trace,
 * so subclasses override only the callbacks they need.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl.listeners;

import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;

/**
 * 结果简单实现. 可解决繁琐的接口实现问题
 *
 * @param <R> 结果类型
 */
public class SimpleTaskListener<R> implements ITaskListener<R> {

    @Override
    public void onUpdate(int action, Object update) {

    }

    @Override
    public void onResult(R result) {

    }

    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    public void onStopListen(int state, Object arg) {

    }
}
