/*
 * Task handle that lets any number of listeners watch one task. Listeners sit in a concurrent
 * queue. The first finish or cancel call sets the queue field to null and drains the detached
 * queue, so later adds and removals fail and BaseTaskHandle.listen notifies on its own. Each
 * finish gives every drained listener the outcome and then onStopListen with the final status; an
 * exception from one listener is printed and does not stop the rest. Updates go to all listeners
 * still queued.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITask;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListening;
import com.meltara.zh.sdk.baselib.magi.task.ITaskReport;
import com.meltara.zh.sdk.baselib.magi.task.TaskStatus;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MultiListenTaskHandle<R> extends BaseTaskHandle<R> {
    /**
     * Null once the task has ended or been cancelled; each method copies it to a local first, so a
     * single null check covers its use.
     */
    private ConcurrentLinkedQueue<ITaskListener<? super R>> mListeners
            = new ConcurrentLinkedQueue<>();

    @Override
    protected boolean addListener(ITaskListener<? super R> listener) {
        Queue<ITaskListener<? super R>> queue = mListeners;
        // Returns false once the queue is gone, which makes listen re-read the status and notify
        // the listener directly.
        return queue != null && queue.add(listener);
    }

    @Override
    protected boolean removeListener(ITaskListener<? super R> listen) {
        Queue<ITaskListener<? super R>> queue = mListeners;
        return queue != null && queue.remove(listen);
    }

    @Override
    protected ITaskListening<R> createListening(ITaskListener<? super R> listener) {
        return new Listening(listener);
    }

    @Override
    protected void onTaskCancel(int status) {
        Queue<ITaskListener<? super R>> listeners = mListeners;
        if (listeners != null) {
            // Detaching the queue stops new adds. Once cancel hits a running task (status 5),
            // later finish calls and updates find no listeners.
            mListeners = null;
            for (; ; ) {
                ITaskListener<? super R> listener = listeners.poll();
                if (listener == null) {
                    break;
                }
                try {
                    listener.onStopListen(status, null);
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finishWithResult(R result) {
        // A listener that got into the queue before this line is drained and notified below; one
        // added later fails its add or removal and is notified by listen itself.
        Queue<ITaskListener<? super R>> listeners = mListeners;
        mListeners = null;
        this.setFinish(TaskStatus.STATE_FINISH_SUCCESS, result);
        if (listeners != null) {
            // Read after setFinish, so the status includes the cancel bit if cancel was asked
            // during the run, for example 9 rather than 8.
            int status = task().status();
            for (; ; ) {
                ITaskListener<? super R> listener = listeners.poll();
                if (listener == null) {
                    break;
                }
                try {
                    listener.onResult(result);
                    listener.onStopListen(status, result);
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void finishWithRealError(Throwable error) {
        Queue<ITaskListener<? super R>> listeners = mListeners;
        mListeners = null;
        this.setFinish(TaskStatus.STATE_FINISH_ERROR, error);
        if (listeners != null) {
            int status = task().status();
            for (; ; ) {
                ITaskListener<? super R> listener = listeners.poll();
                if (listener == null) {
                    break;
                }
                try {
                    listener.onError(error);
                    listener.onStopListen(status, error);
                } catch (Throwable error2) {
                    error2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void finishWithCancel() {
        Queue<ITaskListener<? super R>> listeners = mListeners;
        mListeners = null;
        this.setFinish(TaskStatus.STATE_FINISH_CANCEL, null);
        if (listeners != null) {
            int status = task().status();
            for (; ; ) {
                ITaskListener<? super R> listener = listeners.poll();
                if (listener == null) {
                    break;
                }
                try {
                    listener.onStopListen(status, null);
                } catch (Throwable error2) {
                    error2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void update(int update, Object comeOut) {
        Queue<ITaskListener<? super R>> listeners = mListeners;
        if (listeners != null) {
            // An exception from onUpdate is not caught here and returns to the caller of update.
            for (ITaskListener<? super R> listener : listeners) {
                listener.onUpdate(update, comeOut);
            }
        }
    }

    private class Listening implements ITaskListening<R> {
        ITaskListener<? super R> mListener;

        Listening(ITaskListener<? super R> listener) {
            mListener = listener;
        }

        @Override
        public ITask<R> task() {
            return MultiListenTaskHandle.this.task();
        }

        @Override
        public void stopListen(int options) {
            // Options 1 and 2 cancel first, 2 with interrupt. A cancel that drains the queue has
            // already notified this listener, so the removal below fails and no second notice is
            // sent.
            if (options > 0) {
                this.task().cancel(options > 1);
            }
            ITaskListener<? super R> listener = mListener;
            if (listener != null) {
                mListener = null;
                Queue<ITaskListener<? super R>> listeners = mListeners;
                if (listeners != null) {
                    // Only a listener still queued gets onStopListen with the report's status and
                    // payload, for example 4 and null while the task is still running.
                    if (listeners.remove(listener)) {
                        ITaskReport<R> report = task().report();
                        listener.onStopListen(report.status(), report.comeOut());
                    }
                }
            }
        }

        @Override
        public boolean isListening() {
            return mListener != null;
        }
    }
}
