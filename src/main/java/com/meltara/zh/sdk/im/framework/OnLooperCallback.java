/*
 * Wraps a ResultCallback so its methods run on a chosen Looper's thread. Calls made on that thread
 * reach the wrapped callback directly. Calls from other threads are posted as messages: what 0
 * with the result for success, or what set to the error code with the message for failure.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

/**
 * 使回调方法能够回到指定的Lopper线程
 */
class OnLooperCallback<T> extends Handler implements ResultCallback<T> {
    private final ResultCallback<T> callback;

    public OnLooperCallback(Looper looper, ResultCallback<T> callback) {
        super(looper);
        this.callback = callback;
    }

    /**
     * dispatchMessage is overridden, so every message is decoded here. Any what of 0 counts as
     * success, so error codes sent from other threads need to be non-zero.
     */
    @Override public void dispatchMessage(Message msg) {
        if (msg.what == 0) {
            callback.onSuccess((T) msg.obj);
        } else {
            callback.onFailed(msg.what, (String) msg.obj);
        }
    }

    @Override public void onFailed(int errorCode, String errorMsg) {
        if (Looper.myLooper() == getLooper()) {
            callback.onFailed(errorCode, errorMsg);
        } else {
            //TODO handle sendMessageDelayed ret later
            if (sendMessageDelayed(obtainMessage(errorCode, errorMsg),0)) {
            }
        }
    }

    @Override public void onSuccess(T t) {
        if (Looper.myLooper() == getLooper()) {
            callback.onSuccess(t);
        } else {
            //TODO handle sendMessageDelayed ret later
            if (sendMessageDelayed(obtainMessage(0, t),0)) {
            }
        }
    }
}
