/*
 * Holds one config change: its operation type plus, when the notifying URI supplied them, the key
 * and new value.
 */
package com.meltara.zh.sdk.baselib.db.config;

public class ConfigEvent {
    public String key;
    public String value;
    public ZhBaseConfig.OpType type;

    @Override
    public String toString() {
        return "ConfigEvent:" + type.name() + " key=" + key + " val=" + value;
    }
}
