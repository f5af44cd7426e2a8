/*
 * Re-delivers task callbacks onto the thread of the given Looper. Each ITaskListener call is
 * packed into a Message whose callback object marks which callback it was, and dispatchMessage
 * later replays it on the listener returned by realListener(). Subclasses decide how that listener
 * is held. It is looked up both when posting and when delivering, so a listener that is gone by
 * delivery time is skipped.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl.listeners;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;

/**
 * 默认的任务过程的接口监听逻辑抽象
 *
 * @param <T> 结果类型
 */
public abstract class AbsHandlerListener<T> extends Handler implements ITaskListener<T> {

    public AbsHandlerListener(Looper looper) {
        super(looper);
    }

    @Override
    public void onUpdate(int action, Object update) {
        if (realListener() == null) {
            return;
        }
        // The callback object only tags the message for dispatchMessage; its run() is never
        // invoked because dispatchMessage is overridden. what carries the action code and obj
        // carries the payload.
        Message message = Message.obtain(this, new OnUpdate());
        message.what = action;
        message.obj = update;
        // Posting at the current uptime means no delay; the listener call still happens later on
        // the looper thread, not on the caller's thread.
        sendMessageAtTime(message, SystemClock.uptimeMillis());
    }

    @Override
    public void onResult(T result) {
        if (realListener() == null) {
            return;
        }
        Message message = Message.obtain(this, new OnResult());
        message.obj = result;
        sendMessageAtTime(message, SystemClock.uptimeMillis());
    }

    @Override
    public void onError(Throwable throwable) {
        if (realListener() == null) {
            return;
        }
        Message message = Message.obtain(this, new OnError());
        message.obj = throwable;
        sendMessageAtTime(message, SystemClock.uptimeMillis());
    }

    @Override
    public void onStopListen(int state, Object arg) {
        if (realListener() == null) {
            return;
        }
        Message message = Message.obtain(this, new OnFinished());
        message.what = state;
        message.obj = arg;
        sendMessageAtTime(message, SystemClock.uptimeMillis());
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Fetched again at delivery because the listener may be gone since the message was posted;
        // in that case the message is dropped.
        ITaskListener<T> listener = realListener();
        if (listener == null) {
            return;
        }
        ((OnUpdate) msg.getCallback()).onDo(listener, msg);
    }

    protected abstract ITaskListener<T> realListener();

    private static class OnUpdate implements Runnable {

        void onDo(ITaskListener listener, Message message) {
            listener.onUpdate(message.what, message.obj);
        }

        @Override
        public void run() {
            // DO NOTHING
        }
    }

    private static class OnResult extends OnUpdate {

        void onDo(ITaskListener listener, Message message) {
            listener.onResult(message.obj);
        }
    }

    private static class OnError extends OnUpdate {

        void onDo(ITaskListener listener, Message message) {
            listener.onError((Throwable) message.obj);
        }
    }

    private static class OnFinished extends OnUpdate {

        void onDo(ITaskListener listener, Message message) {
            listener.onStopListen(message.what, message.obj);
        }
    }
}
