/*
 * Chooses the time order in which a query walks its results.
 */
package com.meltara.zh.sdk.baselib.api;

public enum QueryDirection {
    /**
     * 正序（从旧到新）
     */
    FORWARD,
    /**
     * 逆序（从新到旧）
     */
    BACKWARD;
}
