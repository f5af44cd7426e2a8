/*
 * Maps each configuration entry to the string key that value() returns. Constant names often
 * differ from their keys; for example VIDEO_CHAT_CREATE_URL maps to audioCreateUrl, and
 * CALL_CENTER_NUMBER maps to call_callcenter_number. Lookups should therefore go through value()
 * and not name(). The whole enum is deprecated, so each use produces a compiler warning.
 */
package com.meltara.zh.sdk.pub.api.constant;

/**
 * 配置key
 */

@Deprecated
public enum ConfigKey {
    /**
     * 个人认证地址
     */
    WEB_AUTH_URL("authorizationUrl"),


    /**
     * 企业认证地址
     */
    GROUP_AUTH_URL("groupAuthorizationUrl"),


    /**
     * 群组历史消息地址
     */
    GROUP_HISTORY_URL("grouphistorymessage"),


    /**
     * 公众号列表地址
     */
    PP_LIST_URL("publicAccountListUrlNew"),


    /**
     * 群组客服列表
     */
    CUSTOMER_MANAGER_URL("GroupMsgBankUrl"),

    /**
     * 收款消息
     */
    RECEIPT_MSG_URL("ReceiptUrl"),

    /**
     * 表情后台管理url地址
     */
    EMOTICON_URL("EmoticonUrl"),

    /**
     * 会议通知
     */
    MEETING_NOTIFY_URL("meetingNotify"),

    /**
     * 通知
     */
    MESSAGE_NOTIFY_URL("messageTimeNotice"),

    /**
     * 聊天降级标识
     */
    XIAOZHAO_SWITCH("XIAOZHAO_SWITCH"),

    /**
     * 消小招html模板
     */
    HTML_TEMPLATE_URL("XiaoZhaoTemplateUrl"),

/**
 * 图文管理后台地址
 */
    IMG_TEXT_UPDATE_URL("ImageTextUpdateUrl"),

   /**
    * 首页title栏配置编码
    */
   HOME_CONFIG_TITLE_MENU("zhtitlemenu"),

    //特殊组对应的主页三个菜单的编码配置空间
    SPECIAL_GROUP_MENU("zhspecialgroupmenu"),

    /**
     * 短视频配置
     */
    SHORTVIDEO("shortvideo"),

    // 会议回顾
    MEETING_RECORD("meetingRecord"),

    /**
     * Each constant carries its own literal key string; none derives its key from another
     * constant, even within the meeting record group.
     */
    MEETING_RECORD_URL("meetingRecordUrl"),

    MEETING_RECORD_SHOW_URL("meetingRecordShowUrl"),

    MEETING_INTERPRETATION_BIT("meetingInterpretationBit"),

    MEETING_RECORD_CH_CREATE("meetingRecordChCreate"),

    /**
     * 日志加密方式
     */
    LOG_ENCRYPT_SUPPLIER("LogEncryptSupplier"),

    VIDEOCHATCARDSWITCH("videoChatCardSwitch"),

    PUSH_CLEAN_LIST_URL("PushCleanListUrl"),

    //一对一结束会话通知
    AFTER_OFFLINE_NOTICE("AfterOfflineNotice"),

    //需要被处理的链接
    ZHAOHUDOMAINS("zhaohuDomains"),

    MSGSEARCHURL("MsgSearchUrl"),

    /**
     * 通用文件预览开关
     * */
    FILEPREVIEWAUTH("filepreviewauth"),

    /**
     * 通用文件预览地址
     * */
    FILEPREVIEWSERVER("filepreviewserver"),

    FILE_PREVIEW_TYPE("filePreviewType"),

    RMListServiceURL("RMListServiceURL"),

    SubscriptionRecommendSwitch("SubscriptionRecommendSwitch"),

    /**
     * 热门消息
     * */
    HOT_MESSAGES("NewHotMessages"),

    /**
     * 提示未读条数url
     * */
    CMB_REMIND_UNREAD_COUNT_URL("CmbRemindUnreadCountUrl"),

    /**
     * 提示记录列表接口
     * */
    CMB_REMIND_URL("CmbRemindUrl"),

    // 音视频
    // 可用标识
    VIDEO_CHAT_AVAILABLE("VideoChatAvaliable"),
    // 服务端url
    VIDEO_CHAT_CREATE_URL("audioCreateUrl"),

    VIDEO_CHAT_EVALUATE_URL("audioEvaluateUrl"),

    VIDEO_CHAT_GET_SUPPLIER("availableSupplier"),
    // 用户选择的音视频供应商
    VIDEO_CHAT_USER_SET_SUPPLIER("ideo_chat_user_set_supplier"),

    /**
     * Snake-case keys like this one sit beside camelCase, PascalCase and upper-case keys. value()
     * returns them unchanged, so callers must match the exact spelling and case.
     */
    VIDEO_CHAT_CALL_VERSION("call_version"),

    VIDEO_CHAT_CALL_VERSION_UPDATE_DESC("call_version_update_desc"),

    VIDEO_CHAT_AGORA_MEETING_RECORD_SERVERURL("AgoraMeetingRecordServerUrl"),

    VIDEO_CHAT_MEETING_TOKEN_SERVER_URL("MeetingTokenServerUrl"),

    VIDEO_CHAT_MEETING_TOKEN_SERVER_URL_DMZ("DmzStMeetingTokenServerUrl"),

    VIDEO_CHAT_NOTIFY_MSG("videoNotifyMsg"),

    CALL_CENTER_NUMBER("call_callcenter_number"),

    //直播相关
    LIVE_APP_ID("LIVE_APP_ID"),

    LIVE_APP_SECRET("LIVE_APP_SECRET"),

    LIVE_LIST_PAGE("LIVE_LIST_PAGE"),

    LIVE_CHAT_ROOM_PAGE("LIVE_CHARTROOM_PAGE"),

    LIVE_DETAIL_API("LIVE_DETAIL_API"),

    LIVE_TOKEN_API("LIVE_TOKEN_API"),

    /**
     * These constants stay ordinary members of values(); the extra deprecation only adds warnings
     * where each one is used.
     */
    @Deprecated
    LIVEVOD_DETAIL_API("LIVEVOD_DETAIL_API"),

    @Deprecated
    LIVEEX_DETAIL_API("LIVEEX_DETAIL_API"),

    @Deprecated
    LIVEEX_TOKEN_API("LIVEEX_TOKEN_API"),

    // 直播ID
    @Deprecated
    LIVEEX_APP_ID("LIVEEX_APP_ID"),

    // 直播
    @Deprecated
    LIVEEX_APP_SECRET("LIVEEX_APP_SECRET"),

    @Deprecated
    LIVE_USERCOUNT_API("LIVE_USERCOUNT_API"),


    /* 日志错误上报地址key */
    LOG_ERR_URL("ErrorPBUploadUrl"),

    /**
     * 访问公共验证认证服务
     */
    COMMON_AUTH_SERVER("common_auth_server"),

    /**
     * 访问文件预览服务
     */
    FILE_PREVIEW_SERVER("file_preview_server");

    /**
     * Assigned only in the constructor and never changed inside the enum afterwards.
     */
    private String key;

    ConfigKey(String key) {
        this.key = key;
    }

    /**
     * Returns the configuration key instead of the constant name; HOT_MESSAGES.value() gives
     * NewHotMessages, while name() gives HOT_MESSAGES.
     */
    public String value() {
        return key;
    }
}
