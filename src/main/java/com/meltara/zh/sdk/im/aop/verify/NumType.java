package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 数字的种类，满足其中之一即可
 */
public enum NumType {
    // 用户ID
    USER,
    // 群ID
    GROUP,
    // 公众号ID
    PUBLIC,
    // 外部ID
    EXTERNAL,
    // 系统通知ID
    SYS_NOTIFY,
    // 大于0
    LARGER_THAN_0
}
