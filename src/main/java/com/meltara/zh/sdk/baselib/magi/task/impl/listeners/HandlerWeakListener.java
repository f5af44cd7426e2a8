/*
 * Holds the target listener only weakly, so pending callbacks are dropped once the listener has
 * been garbage collected.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl.listeners;

import android.os.Looper;

import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Handler监听器
 *
 * @param <T> 结果类型
 */
public class HandlerWeakListener<T> extends AbsHandlerListener<T> {
    private WeakReference<ITaskListener<T>> mRef;

    public HandlerWeakListener(Looper looper, ITaskListener<T> listener) {
        super(looper);
        mRef = new WeakReference<>(listener);
    }

    @Override
    protected ITaskListener<T> realListener() {
        WeakReference<ITaskListener<T>> mRef = this.mRef;
        if (mRef == null) {
            return null;
        }
        ITaskListener<T> listener = mRef.get();
        if (listener == null) {
            // Once the referent is cleared, the field is dropped so later lookups return null at
            // the first check.
            this.mRef = null;
        }
        return listener;
    }
}
