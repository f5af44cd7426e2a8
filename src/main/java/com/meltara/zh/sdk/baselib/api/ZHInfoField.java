package com.meltara.zh.sdk.baselib.api;

import android.os.Parcelable;

/**
 * 客户信息字段      --- 当中包含以下信息：
 * 账号信息            ---1、SDK 的账号信息
 * 本地定义的信息       ---2、本地定义的信息（用于 第三方服务代管）
 * 设备信息            ---3、设备信息：系统方法获取到的；用户输入；通过 SDK 定义的规则检测到的信息（如本地IP）
 */
public interface ZHInfoField<T extends ZHInfo, B> extends Parcelable {
    /**
     * Reads one value of type B from an info object.
     */
    B get(T info);

    B Default();

    boolean noneAble();
}
