/*
 * Holds the target listener by a plain reference, so it stays reachable as long as this handler
 * does, and every posted callback reaches it on the looper thread.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl.listeners;

import android.os.Looper;

import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;

/**
 * 强引用的Handler监听器
 *
 * @param <T> 结果类型
 */
public class HandlerListener<T> extends AbsHandlerListener<T> {
    private ITaskListener<T> mListener;

    public HandlerListener(Looper looper, ITaskListener<T> listener) {
        super(looper);
        mListener = listener;
    }

    @Override
    protected ITaskListener<T> realListener() {
        return mListener;
    }
}
