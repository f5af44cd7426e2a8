/*
 * Holds the current open id, which the address and zone classes append to their per-user setting
 * keys, and resolves the offline-notice status URL.
 */
package com.meltara.zh.sdk.im.utils;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;

public class ImConf {

    public static String CUR_OPENID = "";

    public static String getOfflineNoticeAdd() {
        // A server-config entry, when present, takes the place of the built-in address.
        String conf = ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("OfflineNoticeUrl", "");
        if (!TextUtils.isEmpty(conf)) {
            return conf;
        }
        // DEV and ST use the test address; every other environment, GREY and PRD included, gets
        // the public gateway.
        switch (GlobalConf.ENV) {
            case DEV:
            case ST:
                return "http://203.0.113.13/api-a/zhdata/push/getPushStatus";
            case GREY:
            case PRD:
            default:
                return "https://gw.service.example/api-a/zhdata/push/getPushStatus";
        }
    }

}
