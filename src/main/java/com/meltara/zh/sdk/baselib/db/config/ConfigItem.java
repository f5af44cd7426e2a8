/*
 * Mutable record of one configuration entry: setters fill module, key and value, and the
 * IConfigItem getters return key and value as last set.
 */
package com.meltara.zh.sdk.baselib.db.config;

import com.meltara.zh.sdk.baselib.api.IConfigItem;

/**
 * 一条配置参数：所属模块、键与值
 */
public class ConfigItem implements IConfigItem {
    private String module;
    /**
     * Null until setKey is called.
     */
    private String key;
    private String value;

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
