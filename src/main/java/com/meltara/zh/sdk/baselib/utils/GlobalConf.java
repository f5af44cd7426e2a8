/*
 * Holds mutable process-wide SDK settings; isTest is true for every environment except PRD and
 * GREY, which includes the default ST.
 */
package com.meltara.zh.sdk.baselib.utils;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;

public class GlobalConf {

    public static boolean isTest() {
        return (ENV != ZHEnvironment.PRD) && (ENV != ZHEnvironment.GREY);
    }

    public static boolean isLogged = true;

    public static final String SDK_VERSION = "9.0.01";

    public static String CHANNEL_ID = "";

    public static ZHEnvironment ENV = ZHEnvironment.ST;


}
