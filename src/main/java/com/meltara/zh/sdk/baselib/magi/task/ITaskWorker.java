package com.meltara.zh.sdk.baselib.magi.task;

/**
 * Runs the job; a Throwable thrown from work becomes an error finish, or a cancel finish if it
 * came from shouldCancel.
 */
public interface ITaskWorker<IN, OUT> {
    /**
     * 执行。
     *
     * @param job 执行任务相关的附带参数及通讯。
     * @return 执行的结果。
     */
    OUT work(ITaskJob<IN> job) throws Throwable;
}
