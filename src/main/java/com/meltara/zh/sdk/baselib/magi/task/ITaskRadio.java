/*
 * Channel that running work uses to send progress updates and poll for cancellation.
 */
package com.meltara.zh.sdk.baselib.magi.task;

public interface ITaskRadio {
    void update(int code, Object comeOut);
    boolean shouldCancel(boolean isCallerCancelable);
}
