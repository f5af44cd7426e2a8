/*
 * Config for a fixed set of internal modules, stored in the "zh_config_in" table, with one shared
 * instance per Module.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK内部使用的配置参数
 *
 */
public class ZhInnerConfig extends ZhBaseConfig {
    /**
     * Access is guarded by the synchronized get. Only the first call's Context builds the
     * instance, and later calls for the same module get that instance back.
     */
    private static Map<Module, ZhInnerConfig> configMap = new HashMap<>();

    public static synchronized ZhInnerConfig get(Context context, Module module) {
        ZhInnerConfig config = configMap.get(module);
        if(config == null) {
            config = new ZhInnerConfig(context, module);
            configMap.put(module, config);
        }
        return config;
    }

    public static ZhInnerConfig getServerConfig(Context context) {
        return get(context, Module.ZH_CONFIG_SERVER);
    }

    private ZhInnerConfig(Context context, Module module) {
        super(context, DefConfigTable.getContentUri(DefConfigTable.TABLE_NAME_INNER), module.moduleName);
    }


    public enum Module {
        ZH_CONFIG_SERVER("ZH_CONFIG_SERVER"),
        ZH_CONFIG_SETTING("ZH_CONFIG_SETTING"),
        ZH_LOG_SETTING("ZH_LOG_SETTING");

        /**
         * This string becomes both the URI path segment and the module column value. Each
         * constant's string equals its own name.
         */
        private String moduleName;
        Module(String module) {
            this.moduleName = module;
        }
    }
}
