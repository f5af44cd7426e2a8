/*
 * Holds shared integer result codes, currently one constant.
 */
package com.meltara.zh.sdk.frame.api;

/**
 * 结果码定义
 */

public class ZHCodeDef {
    public static final int MANAGER_NOT_OK = 100001;
}
