/*
 * Collects shared keys and values: message and session field names, push payload and token keys,
 * notification channel settings, push-type codes, bundle keys, id suffixes, and per-process names
 * and ids. Most are final. URL, the token keys, SPNAME and the nested process fields are plain
 * statics that any code can reassign, so readers see whatever value was set last.
 */
package com.meltara.zh.sdk.baselib.utils;

public class ZHConst {

    //host
    public static String URL = "URL";

    //消息表和会话列表定制字段
    public static final String MESSAGE_ID = "message_id";
    public static final String USER_ID = "user_id";
    public static final String FROM_SOURCE = "from";
    public static final String FROM_ID = "UserId";
    public static final String TO_ID = "ToUserId";
    public static final String MSG_ID = "MsgId";
    public static final String PT = "PT";
    //收到消息定制字段
    public static final String CMB_DEFAULT_MAIN_CLASS = "cmb.pb.ui.SchemeEntryActivity";
    public static final String KEY_XM_MSGID = "xm_msgId";
    public static final String KEY_XM_TITLE = "xm_title";
    public static final String KEY_XM_PAYLOAD = "xm_payload";
    public static final String KEY_XM_DES = "xm_description";
    //华为
    public  static String HW_TOKEN = "hwToken";
    public static String OPPO_TOKEN = "oppoToken";
    public static String MZ_TOKEN = "mzToken";
    public static String XM_TOKEN = "xmToken";
    public static String VIVO_TOKEN = "vivoToken";
    public static String SPNAME = "push";
    //点通知后，app启动，正常启动时传的是type
    public static final String KEY_APPFUNC = "AppFunc";
    public static final String KEY_FUNC = "func";
    public static final String VAL_RECOVER = "recovery";
    public static final String VAL_RELOGIN = "relogin";
    public static final String VAL_APPFUNC = "zhaohu";

    public static final String IS_APP_NOTIFY = "isHalf";
    public static final int NOTIFICATION_ID = 11255809;

    public static final String UNKNOWN_TIP = "当前版本无法识别该消息，请下载新版本。";

    /**
     * Android notification channel id and name pairs; OPPO gets a separate id and name from the
     * general pair.
     */
    public static final String NOTIFY_CHANNEL_ID = "zhNotifyChannelId2";
    public static final String NOTIFY_CHANNEL_ID4OPPO = "channelId4oppoandroidp";
    public static final String NOTIFY_CHANNEL_NAME = "新消息通知";
    public static final String NOTIFY_CHANNEL_NAME4OPPO = "消息通知";

    public static final String BANK_LOG_TIME = "bank_log_time_";
    /**
     * Starts with ':', the Android form of a private process name suffix appended to the package
     * name.
     */
    public static final String BACK_PROCESS_TAG = ":CMCoreService";

    /**
     * 类型
     * 1：招呼
     * 2：华为
     * 3：小米
     * 4：oppo
     * 5：魅族
     * 6：Vivo
     * 7：全平台小米
     */
    public static final String PUSH_TYPE = "PushType";
    /**
     * The codes are held as strings, so comparisons against them need equals rather than ==.
     */
    public static final String PUSH_TYPE_ZHAOHU = "1";
    public static final String PUSH_TYPE_HUAWEI = "2";
    public static final String PUSH_TYPE_XIAOMI = "3";
    public static final String PUSH_TYPE_OPPO = "4";
    public static final String PUSH_TYPE_MEIZU = "5";
    public static final String PUSH_TYPE_VIVO = "6";
    public static final String PUSH_TYPE_ALL_XM = "7";
    //强制pc下线值
    public static final long FORCE_PC_OFFLINE_VAL = 1;

    public static class BUNDLE_KEY {
        public static final String OPEN_ID = "open_id";
        public static final String GROUP = "group";
        /**
         * Same text as the top-level USER_ID, so both constants name the same key.
         */
        public static final String USER_ID = "user_id";
        public static final String IS_NEW_GROUP = "is_new_group";
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_APPLY = "GROUP_APPLY";


        public static final String NAME = "name";
        public static final String GROUP_NAME = "group_name";
        public static final String TYPE = "type";

    }

    /**
     * Suffix strings, each beginning with an underscore, that tell apart resource kinds such as
     * files, image sizes, sound and video.
     */
    public static class UUID_EXT {
        public static final String FILE = "_FILE";
        public static final String IMG_SRC = "_SRCIMAGE";
        public static final String IMG_THUMB = "_THUMB";
        public static final String IMG_BIG = "_IMAGE";
        public static final String SOUND = "_SOUND";
        public static final String VIDEO = "_VIDEO";
        public static final String PORTRAIT = "_PORTRAIT";
    }

    public static class ProcessName {
        public static String PROCESS_MAIN = "";
        public static String PROCESS_CORE = "";

    }

    public static class ProcessID {
        /**
         * -1 is never a valid process id, so it marks a pid that has not been recorded yet.
         */
        public static int PID_MAIN = -1;
        public static int PID_CORE = -1;

    }

}
