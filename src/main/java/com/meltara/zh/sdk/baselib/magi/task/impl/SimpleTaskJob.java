/*
 * Holds, in final fields, a job argument and the radio that a worker uses to report progress and
 * check for cancellation.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import com.meltara.zh.sdk.baselib.magi.task.ITaskJob;
import com.meltara.zh.sdk.baselib.magi.task.ITaskRadio;

public class SimpleTaskJob<T> implements ITaskJob<T> {
    private final T mJob;
    private final ITaskRadio mRadio;

    public SimpleTaskJob(T job, ITaskRadio radio) {
        mJob = job;
        mRadio = radio;
    }

    @Override
    public T job() {
        return mJob;
    }

    @Override
    public ITaskRadio radio() {
        return mRadio;
    }
}
