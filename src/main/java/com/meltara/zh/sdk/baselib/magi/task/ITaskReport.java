package com.meltara.zh.sdk.baselib.magi.task;

public interface ITaskReport<R> {
    /**
     * @return 报告时的状态。
     */
    int status();

    /**
     * Raw payload: the result on success, the error on failure, otherwise null.
     */
    Object comeOut();

    /**
     * @return 若结果为错误，则返回错误对象。
     */
    Throwable error();

    /**
     * @return 若结果正确，则返回结果对象。
     */
    R result();
}
