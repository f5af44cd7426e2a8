package com.meltara.zh.sdk.baselib.magi.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * 任务操作句柄。
 *
 * @param <R> 执行任务后所返回的结果。
 */
public interface ITask<R> {
    /**
     * 监听的选项。
     */
    public static final byte LISTEN_OPT_NULL_HAS_CANCEL_OR_ERROR = 1
    ;

    /**
     * @return 返回任务状态。值等于
     * {@link TaskStatus#STATE_FINISHING} 之前的状态值则说明任务还未完成。
     * （注意，如果任务没有开始或被取消，即使已经有了结果，也不会判断出来）
     */
    int status();

    /**
     * 尝试取消任务，当任务已经完成、取消或其它导致无法中断的情况时，行为未定义。
     *
     * @param mayInterruptIfRunning 如果是{@code true}
     *                              则代表，任务执行造成阻塞或者等待，有中断可能。
     * @return 如果任务没有开始执行，一定可以取消，即直接返回true，其它取决于中断标记。
     * 一旦返回true，以后肯定监听不到任何结果。
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * @return 返回任务报告对象。
     */
    ITaskReport<R> report();

    /**
     * Deprecated; task state is read through status() and report().
     */
    @Deprecated
    R getResult(long wait, boolean isCallerCancelable) throws ExecutionException, CancellationException, InterruptedException, TimeoutException;

    @Deprecated
    R getResult(boolean isCallerCancelable) throws ExecutionException, CancellationException, InterruptedException;
}
