/*
 * Merges concurrent requests into one. startCall marks a request in flight, queues the caller's
 * callback, and returns true only to the caller that should start the real work. onSuccess or
 * onFailed then clear the flag and take the queued callbacks under the same lock. They notify
 * those callbacks outside the lock, so every callback added during the request receives its single
 * result.
 */
package com.meltara.zh.sdk.im.logic.white.avatar;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.LinkedList;

class CompressedCallback<T> implements ResultCallback<T> {
    // 同一时间只发起一次请求，期间的回调合并到请求结束时一起通知
    private boolean isRefreshing;
    private LinkedList<ResultCallback<? super T>> callbacks;

    protected boolean startCall(ResultCallback<? super T> callback) {
        // A null callback during a running request has nothing to queue, so this returns without
        // taking the lock.
        if (callback == null && isRefreshing) {
            return false;
        }
        boolean newTask = false;
        synchronized (this) {
            if (!isRefreshing) {
                newTask = true;
                isRefreshing = true;
            }
            if (callback != null) {
                if (callbacks == null) {
                    callbacks = new LinkedList<>();
                }
                callbacks.add(callback);
            }
        }
        return newTask;
    }

    private LinkedList<ResultCallback<? super T>> completeCall() {
        synchronized (this) {
            isRefreshing = false;
            // Detaching the list under the lock means callbacks registered after this point start
            // or join a new request instead.
            LinkedList<ResultCallback<? super T>> callbacks = this.callbacks;
            this.callbacks = null;
            return callbacks;
        }
    }

    @Override
    public void onFailed(int code, String error) {
        LinkedList<ResultCallback<? super T>> callbacks = completeCall();
        if (callbacks != null) {
            for (ResultCallback<? super T> c : callbacks) {
                c.onFailed(code, error);
            }
        }
    }

    @Override
    public void onSuccess(T result) {
        LinkedList<ResultCallback<? super T>> callbacks = completeCall();
        if (callbacks != null) {
            for (ResultCallback<? super T> c : callbacks) {
                c.onSuccess(result);
            }
        }
    }
}
