package com.meltara.zh.sdk.baselib.api;

/**
 * 客户信息字段      --- 当中包含以下信息：
 * 账号信息            ---1、SDK 的账号信息
 * 本地定义的信息       ---2、本地定义的信息（用于 第三方服务代管）
 * 设备信息            ---3、设备信息：系统方法获取到的；用户输入；通过 SDK 定义的规则检测到的信息（如本地IP）
 */
public interface ZHMutableInfoField<T extends ZHMutableInfo, B> extends ZHInfoField<T, B> {
    /**
     * Writes obj into info. This is the counterpart of get.
     */
    void set(T info, B obj);
}
