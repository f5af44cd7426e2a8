/*
 * Builds a task from a Runnable, a Callable or an ITaskWorker with a job, and starts it only when
 * listen is called. The setters beWeak, onUI, onLooper and processor just record settings, and
 * listen reads them once. It wraps the listener to match those settings, attaches it to a fresh
 * SingleListenTaskHandle, asks the subclass for a Runnable bound to that handle and passes it to
 * the processor. Changing the settings after listen has no effect on a task already started.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import android.os.Looper;

import com.meltara.zh.sdk.baselib.magi.task.IProcessor;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListener;
import com.meltara.zh.sdk.baselib.magi.task.ITaskListening;
import com.meltara.zh.sdk.baselib.magi.task.ITaskWorker;
import com.meltara.zh.sdk.baselib.magi.task.impl.listeners.HandlerListener;
import com.meltara.zh.sdk.baselib.magi.task.impl.listeners.HandlerWeakListener;
import com.meltara.zh.sdk.baselib.magi.task.impl.listeners.WeakListener;
import com.meltara.zh.sdk.baselib.magi.task.processor.Processors;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class TaskMaker<OUT>
{
    /**
     * Read by listen: with a looper set, true picks HandlerWeakListener over HandlerListener; with
     * no looper, true wraps the listener in WeakListener.
     */
    boolean mWeak = false;
    Looper mLooper;
    IProcessor mProcessor;

    public TaskMaker<OUT> beWeak(boolean weak)
    {
        this.mWeak = weak;
        return this;
    }

    public TaskMaker<OUT> onUI()
    {
        this.mLooper = Looper.getMainLooper();
        return this;
    }

    public TaskMaker<OUT> onLooper(Looper looper)
    {
        this.mLooper = looper;
        return this;
    }

    public TaskMaker<OUT> processor(IProcessor processor)
    {
        this.mProcessor = processor;
        return this;
    }

    @Deprecated
    TaskMaker<OUT> delay(long when, TimeUnit unit)
    {
        return this;
    }

    protected abstract Runnable getExecution(BaseTaskHandle<OUT> handle);

    public ITaskListening<OUT> listen(ITaskListener<OUT> listener)
    {
        SingleListenTaskHandle<OUT> handle = new SingleListenTaskHandle<>();
        boolean make = listener != null;
        // A looper takes precedence over the weak setting alone, and a null listener is passed on
        // unwrapped.
        if(make && mLooper != null)
        {
            if(mWeak)
            {
                listener = new HandlerWeakListener<>(mLooper, listener);
            }else{
                listener = new HandlerListener<>(mLooper, listener);
            }
        }else if(make && mWeak)
        {
            listener = new WeakListener<>(listener);
        }
        // The listener is attached before the execution is built or scheduled, so it is in place
        // whenever the work reports through the handle.
        ITaskListening<OUT> listening = handle.listen(listener, 0);
        IProcessor processor = mProcessor;
        if(processor == null)
        {
            processor = Processors.io();
        }
        Runnable run = getExecution(handle);
        // A null execution, as when the Runnable, Callable or worker is null, is never scheduled;
        // the handle is finished at once with a null result.
        if(run != null)
        {
            handle.setScheduled();
            processor.arrange(run);
        }else{
            handle.finishWithResult(null);
        }
        return listening;
    }

    public static TaskMaker<Void> create(final Runnable run)
    {
        return new TaskMaker<Void>() {
            @Override
            protected Runnable getExecution(BaseTaskHandle<Void> handle) {
                return run == null ? null : ExecutionAdapter.adapt(run, handle);
            }
        };
    }

    public static <OUT> TaskMaker<OUT> create(final Callable<OUT> call)
    {
        return new TaskMaker<OUT>() {
            @Override
            protected Runnable getExecution(BaseTaskHandle<OUT> handle) {
                return call == null ? null : ExecutionAdapter.adapt(call, handle);
            }
        };
    }

    public static <IN, OUT> WorkerTaskMaker<IN, OUT> create(ITaskWorker<IN, OUT> worker)
    {
        return new WorkerTaskMaker<>(worker);
    }

    public static final class WorkerTaskMaker<IN, OUT> extends TaskMaker<OUT>
    {
        final ITaskWorker<IN, OUT> mWorker;
        /**
         * getExecution reads this during listen, so job must be set before listen is called; it
         * stays null if never set.
         */
        IN mJob;

        WorkerTaskMaker(ITaskWorker<IN, OUT> worker)
        {
            mWorker = worker;
        }

        @Override
        protected Runnable getExecution(BaseTaskHandle<OUT> handle) {
            return mWorker == null ? null : ExecutionAdapter.adapt(mWorker, mJob, handle);
        }

        public WorkerTaskMaker<IN, OUT> job(IN in)
        {
            mJob = in;
            return this;
        }
    }
}
