/*
 * Forwards each ITaskListener callback directly, on the calling thread, to a weakly held listener,
 * so wrapping a listener here does not keep it reachable. Once the target has been collected,
 * every later callback is ignored.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl.listeners;

import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;

import java.lang.ref.WeakReference;

public class WeakListener<T> implements ITaskListener<T> {
    private WeakReference<ITaskListener<T>> mReference;

    public WeakListener(ITaskListener<T> listener) {
        mReference = new WeakReference<>(listener);
    }

    @Override
    public void onUpdate(int action, Object update) {
        // The field is copied to a local because the else branch may null it; the local keeps this
        // call working on one reference.
        WeakReference<ITaskListener<T>> mReference = this.mReference;
        if (mReference != null) {
            ITaskListener<T> tITaskListener = mReference.get();
            if (tITaskListener != null) {
                tITaskListener.onUpdate(action, update);
            } else {
                // Clearing the field once the referent is gone makes later calls stop at the null
                // check instead of querying the empty reference again. The same pattern repeats in
                // the three methods below.
                this.mReference = null;
            }
        }
    }

    @Override
    public void onResult(T result) {
        WeakReference<ITaskListener<T>> mReference = this.mReference;
        if (mReference != null) {
            ITaskListener<T> tITaskListener = mReference.get();
            if (tITaskListener != null) {
                tITaskListener.onResult(result);
            } else {
                this.mReference = null;
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        WeakReference<ITaskListener<T>> mReference = this.mReference;
        if (mReference != null) {
            ITaskListener<T> tITaskListener = mReference.get();
            if (tITaskListener != null) {
                tITaskListener.onError(throwable);
            } else {
                this.mReference = null;
            }
        }
    }

    @Override
    public void onStopListen(int state, Object arg) {
        WeakReference<ITaskListener<T>> mReference = this.mReference;
        if (mReference != null) {
            ITaskListener<T> tITaskListener = mReference.get();
            if (tITaskListener != null) {
                tITaskListener.onStopListen(state, arg);
            } else {
                this.mReference = null;
            }
        }
    }
}
