/*
 * Drives one task's status word and result slot from new through scheduled and doing to a finished
 * state, and leaves listener storage to subclasses. The nested BaseTask is the ITask handed out:
 * its AtomicInteger status changes only by compare-and-set, and its payload holds this handle
 * until setFinish stores the result or error. A runner calls setScheduled, then setDoing on the
 * working thread, then one finish method, while cancel may come from any thread. Listeners are
 * notified either here or by the subclass hooks, whichever removes them first.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITask;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListening;
import com.meltara.zh.sdk.baselib.magi.task.ITaskRadio;
import com.meltara.zh.sdk.baselib.magi.task.ITaskReport;
import com.meltara.zh.sdk.baselib.magi.task.TaskStatus;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务操作的句柄。包括监听等操作。
 *
 * @param <R> 结果。
 */
abstract class BaseTaskHandle<R> implements ITaskRadio {
    /**
     * 任务的状态。
     */
    private final BaseTask<R> mTask;
    /**
     * Set by setDoing and cleared by setFinish; interruptRunning interrupts it when cancel(true)
     * asks.
     */
    private Thread mThread;
    /**
     * Guards mThread so an interrupt from cancel(true) lands only while the thread runs the task.
     */
    private final Object mThreadLock = new Object();

    /**
     * The task keeps this handle as its payload until it ends, which is how BaseTask.cancel and
     * BaseTask.listen reach it.
     */
    BaseTaskHandle() {
        mTask = new BaseTask<>(this);
    }

    /**
     * Registers the listener, or notifies it at once when the task is cancelled or ending and then
     * returns a SimpleListening that is not listening. Returns null under OPTION_ALSO_CANCEL_TASK
     * when the task has the cancel bit or ended other than in success.
     */
    public ITaskListening<R> listen(
            ITaskListener<? super R> listener, int option) {
        if (listener == null) {
            return new SimpleListening<>(mTask);
        }
        boolean added = false;
        AtomicInteger state = mTask.mStatus;
        int status;
        for (; ; ) {
            status = state.get();
            // Cancel bit set: only onStopListen is sent, with the final payload if finishing was
            // reached, else with null.
            if ((status & TaskStatus.BIT_CANCEL) != 0) {
                Object payload = null;
                // An added listener is notified here only if this call can still remove it;
                // otherwise a cancel hook or finish method has already taken it and notified it.
                if (!added || this.removeListener(listener)) {
                    if (option == ITaskListening.OPTION_ALSO_CANCEL_TASK) {
                        return null;
                    }

                    if (status >= TaskStatus.STATE_FINISHING) {
                        while (status < TaskStatus.STATE_FINISH_SUCCESS) {
                            Thread.yield();
                            status = state.get();
                        }
                        payload = this.mTask.payload;
                    }
                    listener.onStopListen(status, payload);
                }
                break;
            }
            // Ended without the cancel bit: a success gets onResult, an error gets onError, and a
            // plain cancel state gets only onStopListen.
            if (status >= TaskStatus.STATE_FINISHING) {
                while (status < TaskStatus.STATE_FINISH_SUCCESS) {
                    Thread.yield();
                    status = state.get();
                }
                if (!added || this.removeListener(listener)) {
                    Object comeOut = this.mTask.payload;
                    if (status == TaskStatus.STATE_FINISH_SUCCESS) {
                        listener.onResult((R) comeOut);
                    } else if (option == ITaskListening.OPTION_ALSO_CANCEL_TASK) {
                        return null;
                    } else if (status == TaskStatus.STATE_FINISH_ERROR) {
                        listener.onError((Throwable) comeOut);
                    }
                    listener.onStopListen(status, comeOut);
                }
                break;
            }
            // The listener was added on an earlier pass and the status is still neither cancelled
            // nor finishing, so the registration stands.
            if (added) {
                return this.createListening(listener);
            }
            // If the subclass refuses the add, for instance when its listener store is gone or its
            // slot is taken, the loop re-reads the status.
            added = this.addListener(listener);
            if (added) {
                // 添加监听期间状态未变，监听才算生效
                if (state.compareAndSet(status, status)) {
                    return this.createListening(listener);
                }
            }
        }
        return new SimpleListening<>(this.mTask);
    }

    protected abstract ITaskListening<R> createListening(ITaskListener<? super R> listener);

    protected abstract boolean addListener(ITaskListener<? super R> listener);

    protected abstract boolean removeListener(ITaskListener<? super R> listen);

    protected abstract void onTaskCancel(int status);

    /**
     * Claims the finish by moving any status below FINISHING to FINISHING, keeping the cancel bit,
     * then stores the payload and the final state. Returns -1 if a finish or an early cancel got
     * there first, else the cancel bit. Example: status 5 (doing, cancel asked) becomes 7, a
     * success then leaves 9, and 1 is returned.
     */
    protected int setFinish(int finishState, Object comeOut) {
        int oldStatus, cancelBit;
        AtomicInteger state = mTask.mStatus;
        for (; ; ) {
            oldStatus = state.get();
            if (oldStatus >= TaskStatus.STATE_FINISHING) {
                return -1;
            }
            cancelBit = oldStatus & TaskStatus.BIT_CANCEL;
            if (state.compareAndSet(oldStatus, cancelBit | TaskStatus.STATE_FINISHING)) {
                break;
            }
        }
        try {
            mTask.payload = comeOut;
        } finally {
            state.set(finishState | cancelBit);
        }
        // Clearing mThread under the lock waits out any interruptRunning already inside it and
        // makes later ones find null, so no new interrupt from cancel can reach this thread
        // afterwards.
        synchronized (mThreadLock) {
            mThread = null;
        }
        // Clears the calling thread's interrupt flag, which may still hold an interrupt from
        // cancel(true) delivered before the block above.
        Thread.interrupted();//complete interrupt,clean state
        return cancelBit;
    }

    public ITask<R> task() {
        return mTask;
    }

    public boolean setScheduled() {
        return mTask.mStatus.compareAndSet(TaskStatus.STATE_NEW, TaskStatus.STATE_SCHEDULED);
    }

    /**
     * Interrupts the thread running the task, only while the task is short of FINISHING.
     */
    private void interruptRunning() {
        synchronized (mThreadLock) {
            Thread thread = mThread;
            if (thread != null && mTask.mStatus.get() < TaskStatus.STATE_FINISHING) {
                thread.interrupt();
            }
        }
    }

    public boolean setDoing() {
        // Changing the state and recording the thread under one lock means interruptRunning never
        // sees DOING without the thread. Returns false when the task is not scheduled, for example
        // when it is already cancelled.
        synchronized (mThreadLock) {
            if (mTask.mStatus.compareAndSet(TaskStatus.STATE_SCHEDULED, TaskStatus.STATE_DOING)) {
                mThread = Thread.currentThread();
                return true;
            }
        }
        return false;
    }

    public abstract void finishWithResult(R result);

    protected abstract void finishWithRealError(Throwable error);

    public abstract void finishWithCancel();

    public final void finishWithError(Throwable error) {
        if (error != null && error instanceof PrivateCancellationException) {
            finishWithCancel();
        } else {
            finishWithRealError(error);
        }
    }

    /**
     * Polled by running work: returns false without the cancel bit. With the bit set, a cancelable
     * caller gets a PrivateCancellationException that unwinds the work, and finishWithError turns
     * it into a cancel; other callers get true.
     */
    @Override
    public boolean shouldCancel(boolean isCallerCancelable) {
        if ((mTask.mStatus.get() & TaskStatus.BIT_CANCEL) == 0) {
            return false;
        }
        if (isCallerCancelable) {
            throw new PrivateCancellationException();
        }
        return true;
    }

    private static class PrivateCancellationException extends RuntimeException {

    }

    static class BaseTask<T> implements ITask<T> {
        private final AtomicInteger mStatus = new AtomicInteger(TaskStatus.STATE_NEW);
        /**
         * 开始时存放所属句柄，结束后存放结果或错误对象。
         */
        private Object payload;

        BaseTask(BaseTaskHandle<T> handle) {
            payload = handle;
        }

        @Override
        public int status() {
            return mStatus.get();
        }

        /**
         * Sets the cancel bit by compare-and-set. Before DOING the task can no longer start, since
         * setDoing needs exactly SCHEDULED, so the status jumps to 13 and the handle is dropped.
         * While doing, only the bit is added (4 becomes 5), plus an interrupt if asked. Returns
         * false from FINISHING on, otherwise true.
         */
        @Override
        public boolean cancel(boolean needInterrupt) {
            int oldStatus, state;
            Object payload;
            for (; ; ) {
                payload = this.payload;
                oldStatus = mStatus.get();
                if (oldStatus >= TaskStatus.STATE_FINISHING) {
                    return false;
                }
                if ((oldStatus & TaskStatus.BIT_CANCEL) != 0) {
                    if (needInterrupt) {
                        ((BaseTaskHandle<T>) payload).interruptRunning();
                    }
                    return true;
                }
                AtomicInteger state0 = mStatus;
                state = oldStatus | TaskStatus.BIT_CANCEL;
                if (state0.compareAndSet(oldStatus, state)) {
                    BaseTaskHandle<T> handle = (BaseTaskHandle<T>) payload;
                    if (oldStatus < TaskStatus.STATE_DOING) {
                        state = TaskStatus.STATE_FINISH_CANCEL|TaskStatus.BIT_CANCEL;
                        mStatus.set(state);
                        //任务不会进行
                        this.payload = null;
                    } else if (needInterrupt) {
                        handle.interruptRunning();
                    }
                    handle.onTaskCancel(state);
                    return true;
                }
            }
        }

        /**
         * Settles an already ending task here without the handle and hands every other case to
         * BaseTaskHandle.listen; null is returned under the same rule as there.
         */
        public ITaskListening<T> listen(
                ITaskListener<? super T> listener, byte options) {
            if (listener == null) {
                return new SimpleListening<>(this);
            }
            int status;
            // Payload is read before status: it changes only after the status reaches FINISHING or
            // 13, and the handle cast at the end is used only when the status read shows neither.
            Object payload = this.payload;
            status = this.mStatus.get();
            if (status >= TaskStatus.STATE_FINISHING) {
                while (status < TaskStatus.STATE_FINISH_SUCCESS) {
                    Thread.yield();
                    status = mStatus.get();
                }
                if ((status & TaskStatus.BIT_CANCEL) == 0) {
                    if (status == TaskStatus.STATE_FINISH_SUCCESS) {
                        listener.onResult((T) this.payload);
                    } else if (options == ITaskListening.OPTION_ALSO_CANCEL_TASK) {
                        return null;
                    } else if (status == TaskStatus.STATE_FINISH_ERROR) {
                        listener.onError((Throwable) this.payload);
                    }
                } else if (options == ITaskListening.OPTION_ALSO_CANCEL_TASK) {
                    return null;
                }
                listener.onStopListen(status, this.payload);
                return new SimpleListening<>(this);
            }
            if (options == ITaskListening.OPTION_ALSO_CANCEL_TASK && TaskStatus.beenCancelled(this.mStatus.get())) {
                return null;
            }
            return ((BaseTaskHandle<T>) payload)
                    .listen(listener, options);
        }

        /**
         * Waits out FINISHING (6 or 7) so that the payload read next is final. comeOut is set only
         * for finished states, so 9 gives the result and 5 gives null.
         */
        @Override
        public ITaskReport<T> report() {
            TaskReport<T> report = new TaskReport<>();
            int status;
            for (; ; ) {
                report.status = status = mStatus.get();
                if ((status & (~TaskStatus.BIT_CANCEL))
                        == TaskStatus.STATE_FINISHING) {
                    Thread.yield();
                } else {
                    break;
                }
            }
            if (status >= TaskStatus.STATE_FINISH_SUCCESS) {
                report.comeOut = this.payload;
            }
            return report;
        }

        @Override
        public T getResult(long wait, boolean isCallerCancelable) throws ExecutionException, CancellationException, InterruptedException, TimeoutException {
            return null;
        }

        @Override
        public T getResult(boolean isCallerCancelable) throws ExecutionException, CancellationException, InterruptedException {
            return null;
        }
    }

    private static class TaskReport<T> implements ITaskReport<T> {
        int status;
        Object comeOut;

        @Override
        public int status() {
            return status;
        }

        @Override
        public Object comeOut() {
            return comeOut;
        }

        @Override
        public Throwable error() {
            // Compares without the cancel bit, so an error reached after cancel was asked (11)
            // still returns its Throwable.
            if (TaskStatus.state(status)
                    == TaskStatus.STATE_FINISH_ERROR) {
                return (Throwable) comeOut;
            }
            return null;
        }

        @Override
        public T result() {
            if (TaskStatus.state(status)
                    == TaskStatus.STATE_FINISH_SUCCESS) {
                return (T) comeOut;
            }
            return null;
        }
    }

}
