package com.meltara.zh.sdk.baselib.api;

/**
 * 同时支持中断、暂停和恢复的并发操作
 */
public interface AdvancedFuture extends AbortableFuture, PausableFuture {
}
