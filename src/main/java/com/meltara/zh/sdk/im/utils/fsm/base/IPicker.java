/*
 * Contract for an address picker: get a candidate, report how it went, and restart from the
 * beginning.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

/**
 * 服务器通讯地址选择器
 */
public interface IPicker {

    String getAddress();

    void fireResult(boolean isSuc);

    void reset();

}
