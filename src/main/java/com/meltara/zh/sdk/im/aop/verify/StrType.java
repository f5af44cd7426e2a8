package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 字符串内容格式
 */
public enum StrType {
    // 不校验格式
    NO_USE,
    // 逗号隔开的long，如"1,2,3"
    COMMA_LONG,
    // JSON对象
    JSON
}
