/*
 * Chooses whether a rule reads its value as a string or as a 64-bit number.
 */
package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 规则校验时取值的方式：按字符串(getString)或按数字(getInt64)
 */
public enum VType {
    STRING,
    INT64
}
