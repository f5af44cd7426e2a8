/*
 * Contract for sources that push changed data to registered listeners. ZhDbObserver implements it
 * by watching a content URI.
 */
package com.meltara.zh.sdk.baselib.db.base;

/**
 * 数据变化监听器
 */
public interface IDataObserver {

    /**
     * 注册监听器
     */
    void registerOnChangeListener(IDataObserver.OnChangeListener listener);

    /**
     * 取消监听器
     */
    void unregisterOnChangeListener(IDataObserver.OnChangeListener listener);

    interface OnChangeListener<T> {
        /**
         * 当有变化时回调
         *
         * @param data 变化后的数据
         */
        void onChanged(T data);
    }
}
