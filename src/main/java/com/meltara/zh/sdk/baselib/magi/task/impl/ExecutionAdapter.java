/*
 * Wraps a Callable, an ITaskWorker or a Runnable into a Runnable that drives a BaseTaskHandle. The
 * wrapper marks the task doing, runs the command, and ends the task with its return value (null
 * for a Runnable) or with the thrown Throwable. Thrown values go to finishWithError, so a
 * PrivateCancellationException raised by shouldCancel(true) ends the task as cancelled.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITaskWorker;

import java.util.concurrent.Callable;

public final class ExecutionAdapter {

    public static <OUT> Runnable adapt(final Callable<OUT> command,
                                       final BaseTaskHandle<OUT> handle) {
        return new Runnable() {
            @Override
            public void run() {
                handle.setDoing();
                try {
                    handle.finishWithResult(command.call());
                } catch (Throwable error) {
                    handle.finishWithError(error);
                }
            }
        };
    }

    public static <IN, OUT> Runnable adapt(final ITaskWorker<IN, OUT> command,
                                           final IN job,
                                           final BaseTaskHandle<OUT> handle) {
        // The job carries the handle as its radio, so the worker can send updates and poll
        // shouldCancel through it.
        final SimpleTaskJob<IN> taskJob = new SimpleTaskJob<>(job, handle);
        return new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked") BaseTaskHandle<OUT> realHandle
                        = (BaseTaskHandle<OUT>) taskJob.radio();
                realHandle.setDoing();
                try {
                    realHandle.finishWithResult(command.work(taskJob));
                } catch (Throwable error) {
                    realHandle.finishWithError(error);
                }
            }
        };
    }

    public static Runnable adapt(final Runnable command,
                                 final BaseTaskHandle<Void> handle) {
        return new Runnable() {
            @Override
            public void run() {
                handle.setDoing();
                try {
                    command.run();
                    handle.finishWithResult(null);
                } catch (Throwable error) {
                    // Only this overload prints the stack trace before finishing with the error.
                    error.printStackTrace();
                    handle.finishWithError(error);
                }
            }
        };
    }
}
