/*
 * Holds the string keys for the setting stores, grouped as Com and User; BEAT_INTERVAL, for
 * example, is read from and written to ImComSet. Keys ending in %s are templates that must be
 * filled with String.format before lookup.
 */
package com.meltara.zh.sdk.im.logic.black.service.setting.model;

/**
 * @brief 开放sdk的配置文件
 *
 */
public class Config {
    public final static class Com {
        public final static String SERVER_TIME = "ServerTime";
        public final static String LAST_CMP_ADDRESS = "LastCmpAddress_%s";
        public final static String LAST_ACP_ADDRESS = "LastAcpAddress_%s";
        public static final String CONNECT_ZONE = "ConnectZone_%s";
        public static final String ZH_CONFIG = "Zh_Config";
        /**
         * LoginReq stores this value in milliseconds, and HeartBeatKeeper reads it on each
         * successful connect.
         */
        public static final String BEAT_INTERVAL = "BeatInterval";
    }

    public final static class User {
        public final static String AFTER_OFFLINE_NOTICE = "AfterOfflineNotice";
        public static final String LOGIN_KEY = "LoginKey";
        public final static String FAVORITE_VERSION = "favorite_version"; // 版本号

        public final static String FAVORITE_SERVER_VERSION = "favorite_server_version"; // 服务端版本号

        public final static String LAST_VER_PUB_LIST = "LAST_VER_PUB_LIST"; // 公众号列表版本号
        public final static String LAST_VER_GRP_LIST = "LAST_VER_GRP_LIST"; // 群组列表版本号
        /**
         * Changing any value in this class changes the persisted key, so data stored under the old
         * string is no longer found.
         */
        public final static String LAST_CONFIG_TIME = "last_login_time";
    }
}
