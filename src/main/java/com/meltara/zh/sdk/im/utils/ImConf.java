package com.meltara.zh.sdk.im.utils;

import com.meltara.zh.sdk.baselib.utils.GlobalConf;

public class ImConf {

    /**
     * Suffix of the per-user settings keys (zone and last successful addresses), read on every
     * lookup, so set it before those calls.
     */
    public static String CUR_OPENID = "";

    public static String getOfflineNoticeAdd() {
        // DEV and ST use the test host; every other environment uses production.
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
