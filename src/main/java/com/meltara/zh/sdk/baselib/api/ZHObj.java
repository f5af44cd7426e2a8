/*
 * An object that exposes its linked ZHInfo value for reading.
 */
package com.meltara.zh.sdk.baselib.api;

public interface ZHObj<T extends ZHInfo> {
    T getInfo();
}
