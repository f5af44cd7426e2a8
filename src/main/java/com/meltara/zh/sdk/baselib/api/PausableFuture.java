package com.meltara.zh.sdk.baselib.api;

/**
 * 可暂停和恢复
 */
public interface PausableFuture {

    /**
     * 暂停任务
     */
    boolean pause();

    /**
     * 恢复任务
     */
    boolean resume();
}
