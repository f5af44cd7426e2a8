package com.meltara.zh.sdk.baselib.api;

/**
 * 可中断
 */
public interface AbortableFuture {

    /**
     * 中断
     *
     * @return 是否成功
     */
    boolean abort();
}
