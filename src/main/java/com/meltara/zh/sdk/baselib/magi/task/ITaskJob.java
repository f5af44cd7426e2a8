package com.meltara.zh.sdk.baselib.magi.task;

/**
 * Given to ITaskWorker.work: the input value plus the radio for updates and cancel checks.
 */
public interface ITaskJob<T> {
    /**
     * @return 返回执行所附带的参数。
     */
    T job();

    /**
     * @return 返回与任务通讯的发射机
     */
    ITaskRadio radio();
}
