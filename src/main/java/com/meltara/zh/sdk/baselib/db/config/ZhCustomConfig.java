/*
 * Config for a caller-named module, stored in the "zh_config_out" table. Each construction builds
 * a new instance.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.content.Context;

/**
 * 自定义存储的配置参数数据
 *
 */
public class ZhCustomConfig extends ZhBaseConfig {
    public ZhCustomConfig(Context context, String module) {
        super(context, DefConfigTable.getContentUri(DefConfigTable.TABLE_NAME_OUT), module);
    }
}
