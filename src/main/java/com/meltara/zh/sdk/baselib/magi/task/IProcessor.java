package com.meltara.zh.sdk.baselib.magi.task;

/**
 * Schedules Runnables as items and returns null once this processor has ended.
 */
public interface IProcessor {
    /**
     * 将传入的 {@link Runnable} 以item方式进行安排到此对象上，
     * 并保证线程安全。若此对象已经结束，返回空，
     * 该item唯一性由 {@link ICancelable} 对象决定。
     *
     * @param work 传入的 {@link Runnable}
     * @return 返回item唯一性由 {@link ICancelable} 对象
     */
    ICancelable arrange(Runnable work);
}
