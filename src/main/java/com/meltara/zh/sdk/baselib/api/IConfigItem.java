/*
 * One configuration entry that gives its key and its value as strings.
 */
package com.meltara.zh.sdk.baselib.api;

public interface IConfigItem {
    String getKey();

    String getValue();
}
