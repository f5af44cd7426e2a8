package com.meltara.zh.sdk.baselib.magi.task;

public interface ITaskListener<R> {
    /**
     * Called when listening ends, with the final status (which may carry BIT_CANCEL) and the
     * result, the error or null.
     */
    void onStopListen(int status, Object comeOut);

    /**
     * 当任务完成时通知。
     *
     * @param report 结果对象
     */
    void onResult(R report);

    /**
     * 当任务发生有效错误时则通知。
     *
     * @param comeOut 任务的错误对象。
     */
    void onError(Throwable comeOut);

    /**
     * 监听中任务进度的更新通知。
     *
     * @param update  更新中的代码标记。
     * @param comeOut 更新所带的参数，具体由约定的类型标记决定。 {@link ITaskJob#radio()}
     */
    void onUpdate(int update, Object comeOut);
}
