package com.meltara.zh.sdk.baselib.api;

/**
 * Event source that hands each event to an EventObserver of the same type.
 */
public interface Observation<T> {

    /**
     * 注册 EVENT 类型消息的观察者
     *
     * @param observer 接收 EVENT 类型消息的观察者
     */
    void setObserver(EventObserver<T> observer);
}
