/*
 * Declares a callback whose onError method receives a Runnable.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

public interface TaskCallback {
    public void onError(Runnable e);
}
