/*
 * Task handle for at most one listener, kept in an atomic slot. Every path that delivers an
 * outcome or a stop notice first takes the listener out with getAndSet or compareAndSet, so
 * whichever of finish, cancel, stopListen or listen empties the slot is the one that tells it.
 * Finish methods take the listener before setFinish and, depending on what setFinish returns, give
 * it the outcome or a stop notice built from the task report.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITask;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListening;
import com.meltara.zh.sdk.baselib.magi.task.ITaskReport;
import com.meltara.zh.sdk.baselib.magi.task.TaskStatus;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 任务操作的句柄。包括监听等操作。
 *
 * @param <R> 结果。
 */
class SingleListenTaskHandle<R> extends BaseTaskHandle<R> {
    private final AtomicReference<ITaskListener<? super R>> mRef = new AtomicReference<>(null);

    @Override
    protected boolean addListener(ITaskListener<? super R> listener) {
        // Fails while any listener, this one included, holds the slot; listen then loops and
        // re-reads the status.
        return mRef.compareAndSet(null, listener);
    }

    @Override
    protected ITaskListening<R> createListening(final ITaskListener<? super R> listener) {
        return new ITaskListening<R>() {
            @Override
            public ITask<R> task() {
                return SingleListenTaskHandle.this.task();
            }

            @Override
            public void stopListen(int options) {
                if (options > 0) {
                    this.task().cancel(options > 1);
                }
                ITaskListener<? super R> listener = mRef.getAndSet(null);
                if (listener != null) {
                    ITaskReport<R> report = task().report();
                    listener.onStopListen(report.status(), report.comeOut());
                }
            }

            @Override
            public boolean isListening() {
                return mRef.get() != null;
            }
        };
    }

    @Override
    protected boolean removeListener(ITaskListener<? super R> listen) {
        // Succeeds only if this exact listener is still in the slot, so listen notifies it only
        // when no other path has taken it.
        return mRef.compareAndSet(listen, null);
    }

    @Override
    protected void onTaskCancel(int status) {
        // The status here is 13 or 5. An exception from onStopListen is not caught and reaches the
        // caller of cancel.
        ITaskListener<? super R> listener = mRef.getAndSet(null);
        if (listener != null) {
            listener.onStopListen(status, null);
        }
    }

    @Override
    public void finishWithResult(R result) {
        // Taken before setFinish. It gets its result only when setFinish returns 0: this call won and
        // no cancel bit was set. Otherwise onTaskCancel finds no listener, so it is stopped here.
        ITaskListener<? super R> listener = mRef.getAndSet(null);
        int entered = this.setFinish(TaskStatus.STATE_FINISH_SUCCESS, result);
        if (entered == 0 && listener != null) {
            listener.onResult(result);
            listener.onStopListen(TaskStatus.STATE_FINISH_SUCCESS, result);
        } else if (listener != null) {
            stopTaken(listener);
        }
    }

    @Override
    protected void finishWithRealError(Throwable error) {
        ITaskListener<? super R> listener = mRef.getAndSet(null);
        int entered = this.setFinish(TaskStatus.STATE_FINISH_ERROR, error);
        // If cancel was asked during the run, setFinish returns 1 and the listener gets no
        // onError, only a stop notice with status 11.
        if (entered == 0 && listener != null) {
            listener.onError(error);
            listener.onStopListen(TaskStatus.STATE_FINISH_ERROR, error);
        } else if (listener != null) {
            stopTaken(listener);
        }
    }

    @Override
    public void finishWithCancel() {
        ITaskListener<? super R> listener = mRef.getAndSet(null);
        int entered = this.setFinish(TaskStatus.STATE_FINISH_CANCEL, null);
        // On the shouldCancel route the cancel bit is set, so setFinish returns 1 and stopTaken
        // reports 13; this branch needs a call made without any cancel request.
        if (entered == 0 && listener != null) {
            listener.onStopListen(TaskStatus.STATE_FINISH_CANCEL, null);
        } else if (listener != null) {
            stopTaken(listener);
        }
    }

    /**
     * Builds the stop notice from the report, which waits out FINISHING, so it carries whichever
     * finish won, for example 9 and the result after a success with cancel asked.
     */
    private void stopTaken(ITaskListener<? super R> listener) {
        ITaskReport<R> report = task().report();
        listener.onStopListen(report.status(), report.comeOut());
    }

    @Override
    public void update(int update, Object comeOut) {
        ITaskListener<? super R> listener = mRef.get();
        // Updates stop as soon as the cancel bit is set, even while the work keeps running.
        if (listener == null || TaskStatus.beenCancelled(task().status())) {
            return;
        }
        listener.onUpdate(update, comeOut);
    }

}
