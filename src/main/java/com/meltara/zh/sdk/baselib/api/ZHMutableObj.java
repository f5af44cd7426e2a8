/*
 * An object whose ZHInfo value can be both read and replaced.
 */
package com.meltara.zh.sdk.baselib.api;

public interface ZHMutableObj<T extends ZHInfo> extends ZHObj<T> {

    void setInfo(T info);
}
