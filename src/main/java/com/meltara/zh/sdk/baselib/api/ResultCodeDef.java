/*
 * Defines the SDK's integer result codes: CODE_SUCCESS is 0, three generic failures are negative,
 * and every feature code is a positive six-digit number grouped by feature, such as favorites in
 * 207001–207011, messages in 2010xx–2011xx, groups in 2030xx–2031xx, and public accounts and
 * sessions both in 2040xx. Each field is a static final int set by a constant expression, so the
 * compiler copies its value into every class that reads it. A renumbering reaches those classes
 * only after they are recompiled. Many names share a number, so a received code maps back to a
 * name only together with the operation that returned it.
 */
package com.meltara.zh.sdk.baselib.api;

/**
 * sdk错误码定义
 */

@SuppressWarnings("ALL")
public final class ResultCodeDef {

    /**
     * Zero is the only value here that marks success, so a caller can test result == CODE_SUCCESS;
     * every other constant in this class is non-zero.
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * The three generic codes (-1, -2000, -4001) are the only negative values here, while every
     * feature code is positive, so a sign test separates a generic outcome from a feature-specific
     * one.
     */
    public static final int CODE_FAILED = -1;

    /**
     * Distinct from CODE_FAILED, so a caller comparing against each constant can handle an aborted
     * operation apart from an ordinary failure.
     */
    public static final int CODE_ABORTED = -2000;

    /**
     * Database failure outside any feature group; the keyboard group carries its own database
     * codes (KEYBOARD_DB_*) instead of this one.
     */
    public static final int CODE_DB_ERROR = -4001;

    /**
     * Holds 203001, the same value as GRP_KICKMEMBER_FAILED and GRP_CREATE_GROUP_INVALID_PARA in
     * the group block, so comparing a result against any one of the three also matches codes
     * produced for the other two.
     */
    public static final int GROUP_INVALID_PARAMETER = 203001;//group invalid parameter


    /**************************************************FAVORITE BEGIN******************************************************/
    public static final int FAV_LOCAL_GET_MSG_LIST_FAILED = 207001;//本地收藏夹获取消息列表失败

    /**
     * Favorite codes run from 207001 to 207011 in declaration order, with 207003 assigned to two
     * names.
     */
    public static final int FAV_GET_LOGIN_USER_FAILED = 207002;//获取登录用户信息失败

    public static final int FAV_ADD_FAV_FAILED = 207003;//添加收藏失败

    /**
     * Equal to FAV_ADD_FAV_FAILED (207003), so an invalid-parameter result for adding a favorite
     * and a general add failure arrive as the same number; a switch can list only one of these two
     * names as a case label, because duplicate case constants do not compile.
     */
    public static final int FAV_ADD_FAV_INVALID_PARAM = 207003;//添加收藏参数无效

    public static final int FAV_LOCAL_GET_MSG_BY_ID_FAILED = 207004;//本地收藏夹获取消息失败

    /**
     * Separate from FAV_ADD_FAV_FAILED (207003) and FAV_ADD_TO_FAVORITE_HANDLE_FILE_FAILED
     * (207009), so the three add-failure codes can be told apart by value even though their
     * comments read alike.
     */
    public static final int FAV_ADD_TO_FAVORITE_FAILED = 207005;//添加收藏失败

    public static final int FAV_REMOVE_MSG_FAILED = 207006;//移除消息失败

    /**
     * A partial outcome: the removal took effect, yet the code is non-zero, so a caller that
     * treats anything but CODE_SUCCESS as failure would report a completed removal as failed.
     */
    public static final int FAV_REMOVE_MSG_PUSH_FAILED_BUT_PULL_SUCCESS = 207007;//移除消息推送失败，移除成功

    /**
     * Same kind of partial outcome as 207007 but for adding; the favorite was stored even though
     * the result is not CODE_SUCCESS.
     */
    public static final int FAV_ADD_MSG_PUSH_FAILED_BUT_PULL_SUCCESS = 207008;//添加收藏消息推送失败，添加成功

    public static final int FAV_ADD_TO_FAVORITE_HANDLE_FILE_FAILED = 207009;//添加收藏失败

    /**
     * Kept apart from FAV_SYNC_LIST_FAILED (207011), so a caller can tell a sync still in progress
     * from one that finished with an error.
     */
    public static final int FAV_IS_SYNCING = 207010;//收藏数据正在同步

    public static final int FAV_SYNC_LIST_FAILED = 207011;//同步收藏列表失败

    /**************************************************FAVORITE END********************************************************/

    /**************************************************MESSAGE BEGIN*******************************************************/

    //删除消息
    public static final int MSG_DELETE_MSG_INVALID_PARAM = 201001;//消息ID无效

    /**
     * Message codes fill 201001 to 201053 for local operations and 201101 to 201103 for sending;
     * values are handed out per operation pair, not strictly by position in the file.
     */
    public static final int MSG_DELETE_MSG_ALREADY_DELETED = 201002;//消息已经被删除

    public static final int MSG_DELETE_MSG_FAILED = 201003;//消息删除失败

    //设置已读
    public static final int MSG_READ_MSG_INVALID_PARAM = 201005;

    /**
     * The read pair is numbered in reverse: the failure code 201004 is lower than its
     * invalid-parameter partner 201005, unlike the delete and undo pairs.
     */
    public static final int MSG_READ_MSG_FAILED = 201004;

    //撤回
    public static final int MSG_UNDO_MSG_INVALID_PARAM = 201006;

    /**
     * Undo keeps the usual order, invalid parameter 201006 then failure 201007.
     */
    public static final int MSG_UNDO_MSG_FAILED = 201007;

    //查询消息
    public static final int MSG_GET_MSG_INVALID_PARAM = 201009;

    /**
     * The get-message pair is reversed like the read pair: failure 201008, invalid parameter
     * 201009; it is separate from the query codes 201017 to 201019.
     */
    public static final int MSG_GET_MSG_FAILED = 201008;

    //消息下载
    public static final int MSG_SAVE_TO_LOCAL_INVALID_PARAM = 201010;

    public static final int MSG_SAVE_TO_LOCAL_FAILED = 201011;

    public static final int MSG_DOWNLOAD_ATTACHMENT_INVALID_PARAM = 201014;

    /**
     * Lets a query report a missing table (201015) apart from a missing message (201018) and a
     * failed query (201019).
     */
    public static final int MSG_QUERY_MSGS_TABLE_NOT_EXIST = 201015;

    public static final int MSG_NEW_PAYLOAD_PAYLOADTYPE_CANNOT_NEW = 201016;

    //查询消息
    public static final int MSG_QUERY_MSGS_INVALID_PARAM = 201017;

    /**
     * An empty match gets its own code, so a caller can tell "no such message" from a query error.
     */
    public static final int MSG_QUERY_MSGS_NOT_EXIST = 201018;

    public static final int MSG_QUERY_MSGS_FAILED = 201019;

    //创建PayLoad的错误码
    public static final int MSG_NEW_MSG_INVALID_PARAM = 201020;

    /**
     * A narrower case than MSG_NEW_MSG_INVALID_PARAM (201020): an empty source path is reported on
     * its own, and the payload check has a third code, 201022.
     */
    public static final int MSG_NEW_MSG_EMPTY_SRC_PATH = 201021;

    public static final int MSG_NEW_PAYLOAD_INVALID_PARAM = 201022;

    //设置已读
    public static final int MSG_READ_MSG_ALREADY_READ = 201023;

    /**
     * Voice-listen codes 201024 to 201026 follow the same invalid, failed and already-done pattern
     * as the read codes 201005, 201004 and 201023.
     */
    public static final int MSG_SET_VOICE_LISTEN_INVALID_PARAM = 201024;

    public static final int MSG_SET_VOICE_LISTEN_FAILED = 201025;

    public static final int MSG_SET_VOICE_LISTEN_ALREADY_LISTENED = 201026;

    public static final int MSG_SET_CUSTOM_HEIGHT_INVALID_PARAM = 201027;

    public static final int MSG_SET_CUSTOM_HEIGHT_FAILED = 201028;

    /**
     * Merge codes run 201029 to 201033, one value per condition, so a nested merge message
     * (201033) and a size mismatch (201032) are reported separately.
     */
    public static final int MSG_MERGER_MSG_UNTRANSFERRED = 201029;

    public static final int MSG_MERGE_MSG_MERGE_FILE_NOT_EXIST = 201030;

    public static final int MSG_MERGE_IMAGE_TEXT_INVALID_ATTACHMENT = 201031;

    public static final int MSG_MERGE_MSG_FILE_SIZE_NOT_MATCH = 201032;

    public static final int MSG_MERGE_MSG_CONTAINS_MERGE_MSG = 201033;

    public static final int MSG_ATTACHMENT_CANNOT_BE_DOWNLOADED = 201034;

    public static final int MSG_NEW_PAYLOAD_FORWARD_ATTACHMENT_ID_NULL = 201035;

    public static final int MSG_SYNC_SEND_MESSAGES_INVALID_PARAM = 201036;

    public static final int MSG_SYNC_SEND_MESSAGES_FAILED = 201037;

    public static final int MSG_GET_EXTERNAL_MESSAGES_FAILED = 201038;

    /**
     * Each new-message check from 201039 to 201050 gets its own code; this class holds only the
     * codes, not the length, size or count limits they report.
     */
    public static final int MSG_NEW_MSG_TEXT_MSG_LENGTH_TOO_lONG = 201039;

    public static final int MSG_NEW_MSG_IMAGE_NOT_EXIST = 201040;

    public static final int MSG_NEW_MSG_IMAGE_TOO_BIG = 201041;

    public static final int MSG_NEW_MSG_VOICE_TOO_LONG = 201042;

    public static final int MSG_NEW_MSG_USERCARD_USERNAME_LENGTH_TOO_LONG = 201043;

    public static final int MSG_NEW_MSG_WEBLINK_IMAGE_TOO_BIG = 201044;

    public static final int MSG_NEW_MSG_ATTEXT_ATUSERS_EMPTY = 201045;

    public static final int MSG_NEW_MSG_TEXT_MGS_NULL = 201046;

    public static final int MSG_NEW_MSG_ATTEXT_ATUSERS_OVER_LIMIT = 201047;

    public static final int MSG_NEW_MSG_USERCARD_DEPARTMENT_LENGTH_TOO_LONG = 201048;

    public static final int MSG_NEW_MSG_USERCARD_MOBILE_LENGTH_TOO_LONG = 201049;

    public static final int MSG_NEW_MSG_USERCARD_URL_LENGTH_TOO_LONG = 201050;

    /**
     * The version-id sync pair keeps the invalid-then-failed order: 201051 then 201052.
     */
    public static final int MSG_SYNC_VERSIONID_INVALID_PARAM =201051;

    public static final int MSG_SYNC_VERSIONID_FAILED = 201052;

    public static final int MSG_HISTORY_MESSAGES_FAILED = 201053;

    //发送消息
    public static final int MSG_SEND_MSG_INVALID_PARAM = 201101;

    /**
     * Send codes start a new run at 201101, so none of them collides with a 2010xx message code.
     */
    public static final int MSG_SEND_MSG_NOT_FRIEND = 201102;

    public static final int MSG_SEND_MSG_FAILED = 201103;

    /**************************************************MESSAGE END*********************************************************/

    public static final int RTC_DUPLICATE_INIT = 212001;

    /**
     * RTC codes run 212001 to 212017; duplicate initialization (212001) is reported apart from bad
     * init arguments (212002) and the channel init error (212017).
     */
    public static final int RTC_INIT_INVALID_PARAMS = 212002;

    public static final int RTC_INIT_AGORA_FAIL = 212003;

    public static final int RTC_INVALID_STATUS = 212004;

    /**
     * 212005 is also CMD_INVALID_PARAMS below, so a leave-channel failure and a command parameter
     * error share one number.
     */
    public static final int RTC_LEAVE_CHANNEL_FAIL = 212005;

    /**
     * Shares 212006 with CMD_STATUS_ERROR.
     */
    public static final int RTC_JOIN_CHANNEL_FAIL = 212006;

    /**
     * Shares 212007 with CMD_CALL_AUTH_ERROR.
     */
    public static final int RTC_ENABLE_VIDEO_FAIL = 212007;

    public static final int RTC_GET_LOCAL_VIDEO_FAIL = 212008;

    public static final int RTC_GET_REMOTE_VIDEO_FAIL = 212009;

    public static final int RTC_MUTE_LOCAL_VIDEO_STREAM_FAIL = 212010;

    public static final int RTC_MUTE_LOCAL_AUDIO_STREAM_FAIL = 212011;

    public static final int RTC_MUTE_SPEAKER_PHONE_FAIL = 212012;

    public static final int RTC_SWITCH_CAMERA_FAIL = 212013;

    /**
     * Separate from RTC_MUTE_LOCAL_VIDEO_STREAM_FAIL (212010) despite the similar name, so the two
     * mute paths can be told apart by value.
     */
    public static final int RTC_MUTE_LOCAL_VIDEO_FAIL = 212014;

    public static final int RTC_SET_ENCRYPTION_SECRET_FAIL = 212015;

    public static final int RTC_MUTE_REMOTE_VIDEO_STREAM_FAIL = 212016;

    public static final int RTC_INIT_FAIL_CHANNEL_ERROR = 212017;

    /**
     * Command codes reuse the RTC values 212005 to 212007 rather than taking a range of their own,
     * so reading one of these values correctly depends on knowing whether a command or an RTC call
     * produced it.
     */
    public static final int CMD_INVALID_PARAMS = 212005;

    public static final int CMD_STATUS_ERROR = 212006;

    public static final int CMD_CALL_AUTH_ERROR = 212007;

    /**************************************************FRIEND BEGIN********************************************************/

    public static final int FRI_QUERY_APPLY_LIST_PARAM = 213001;//查询好友申请列表的无效参数

    /**
     * An empty apply list gets its own non-zero code, so a caller that treats every code other
     * than CODE_SUCCESS as failure will report an empty list as an error.
     */
    public static final int FRI_QUERY_APPLY_LIST_EMPTY = 213002;//空的好友申请列表，未错误

    public static final int FRI_QUERY_APPLY_LIST_ERROR = 213003;//获取好友申请列表失败，具体错误见msg

    public static final int FRI_COUNT_APPLY_LIST_ERROR = 213011;//获取好友申请总数失败，具体错误见msg

    /**
     * Friend codes are grouped by tens per operation: 2130x apply list, 21301x apply count, 21302x
     * friend list, 21303x info fetch, 21304x info refresh, 21305x add, 21306x sync, 21307x
     * read-all, 21308x agree, 21309x remove, 21310x remark, 21311x do-not-disturb, 21312x apply
     * delete.
     */
    public static final int FRI_QUERY_FRIEND_LIST_PARAM = 213021;//查询好友列表的无效参数

    /**
     * Like 213002, an empty friend list is reported with its own code rather than CODE_SUCCESS.
     */
    public static final int FRI_QUERY_FRIEND_LIST_EMPTY = 213022;//空的好友列表，不算错误

    public static final int FRI_QUERY_FRIEND_LIST_ERROR = 213023;//获取好友列表失败，具体错误见msg

    public static final int FRI_FETCH_FRIEND_INFO_PARAM = 213031;//获取好友信息没有uuid

    /**
     * Returned when none of the requested ids match, kept apart from the failure code 213033.
     */
    public static final int FRI_FETCH_FRIEND_INFO_NOT_EXIST = 213032;//好友的uuid一个都不命中

    public static final int FRI_FETCH_FRIEND_INFO_ERROR = 213033;//获取好友信息失败，具体错误见msg

    public static final int FRI_REFRESH_FRIEND_INFO_PARAM = 213041;//刷新好友信息没有uuid

    public static final int FRI_REFRESH_FRIEND_INFO_ERROR = 213042;//刷新好友信息错误，具体错误见msg

    /**
     * Declared before the sync code even though its value 213071 is higher; the friend block is
     * not sorted by value.
     */
    public static final int FRI_READ_ALL_FRIEND_APPLY_ERROR = 213071;//一键阅读好友申请错误，具体错误见msg

    public static final int FRI_SYNC_FRIEND_LIST_ERROR = 213061;//同步好友列表错误，具体错误见msg

    public static final int FRI_ADD_FRIEND_PARAM = 213051;//加好友没有uuid

    /**
     * Separate from FRI_ADD_FRIEND_ERROR, so an existing friendship can be reported apart from a
     * failed add.
     */
    public static final int FRI_ADD_FRIEND_EXIST = 213052;//已经是好友了，不能再加

    public static final int FRI_ADD_FRIEND_ERROR = 213053;//加好友发生错误，具体错误见msg

    public static final int FRI_AGREE_FRIEND_APPLY_PARAM = 213081;//同意好友申请参数错误

    public static final int FRI_AGREE_FRIEND_APPLY_ERROR = 213082;//同意好友申请错误，具体错误见msg

    public static final int FRI_REMOVE_FRIEND_PARAM = 213091;//移除好友参数错误

    public static final int FRI_REMOVE_FRIEND_ERROR = 213092;//移除好友错误，具体错误见msg

    public static final int FRI_UPDATE_REMARK_PARAM = 213101;//更新好友备注参数错误

    public static final int FRI_UPDATE_REMARK_ERROR = 213102;//更新好友备注错误，具体错误见msg

    public static final int FRI_SET_DND_PARAM = 213111;//设置免打扰参数无效

    /**
     * The do-not-disturb set has three codes, adding a not-friend case between the parameter and
     * general error codes.
     */
    public static final int FRI_SET_DND_NOT_FRIEND = 213112;//不是自己的好友，不允许设置免打扰

    public static final int FRI_SET_DND_ERROR = 213113;//设置免打扰发生错误，具体错误见msg

    public static final int FRI_DEL_FRIEND_APPLY_PARAM = 213121;//删除好友申请参数无效

    public static final int FRI_DEL_FRIEND_APPLY_ERROR = 213122;//删除好友申请发生错误，具体错误见msg

    /**************************************************FRIEND END********************************************************/

    /************************* SYS BEGIN *******************************/

    public static final int SYS_USER_NOT_LOGIN = 206001;//用户未登录

    /**
     * Login codes run 206001 to 206006 and are separate from the negative generic codes.
     */
    public static final int SYS_PC_LOGOUT_FAILED = 206002;//PC退出接口失败

    public static final int SYS_LOGIN_INVALID_PARAM = 206003;//登录接口入参无效

    public static final int SYS_LOGIN_FAILED = 206004;//登录接口失败

    public static final int SYS_TOKEN_INVALID_PARA = 206005;//刷新token接口无效的uuid

    public static final int SYS_TOKEN_FAILED = 206006;//刷新token接口调用失败

    /************************* SYS END *******************************/

    /**************************************************PUBLIC BEGIN********************************************************/

    public static final int PUB_GET_HISTORYURL_FAIL = 204002;//获取历史消息链接失败

    /**
     * Public-account codes occupy 204001 to 204028 plus 204101, the same 2040xx range the session
     * codes use; for example 204002 is both this constant and SES_LOCAL_CREATE_SESSION_FAILED.
     */
    public static final int PUB_FETCH_PUBLIC_INFO_FAIL = 204003;//获取公众号信息失败，从数据库返回

    public static final int PUB_REFRESH_PUBLIC_INFO_FAIL = 204004;//获取公众号信息失败，从服务器返回

    public static final int PUB_FETCH_FOLLOWED_PUBLIC_LIST_FAIL = 204005;//获取公众号列表失败，从数据库返回

    public static final int PUB_REFRESH_FOLLOWED_PUBLIC_LIST_FAIL = 204006;//获取公众号列表失败，从服务器返回

    /**
     * One code covers both following and unfollowing; the value does not say which direction
     * failed.
     */
    public static final int PUB_FOLLOW_FAIL = 204007;//公众号关注/取关失败

    public static final int PUB_SET_RECEIVE_MSG_FAIL = 204008;//更新公众号消息接收设置失败

    public static final int PUB_SET_DND_FAIL = 204009;//更新公众号消息免打扰设置失败

    public static final int PUB_PUBLIC_ID_NOT_FOUND = 204010;//公众号不存在

    public static final int PUB_INVALID_PARAMETER_FETCH_PUBLIC_INFO = 204011;//无效参数，查询公众号信息

    public static final int PUB_INVALID_PARAMETER_REFRESH_PUBLIC_INFO = 204012;//无效参数，从服务器获取公众号信息

    public static final int PUB_INVALID_PARAMETER_FOLLOW = 204013;//无效参数，公众号关注/取关

    public static final int PUB_INVALID_PARAMETER_SET_RECEIVE_MSG = 204014;//无效参数，更新公众号消息接收设置

    public static final int PUB_INVALID_PARAMETER_SET_DND = 204015;//无效参数，更新公众号消息免打扰设置

    /**
     * Separate from PUB_FOLLOW_FAIL (204007), so a follow under review can be reported apart from
     * a failed follow.
     */
    public static final int PUB_FOLLOW_NO_PERMISSION = 204016;//公众号关注/取关审核中，无权操作

    public static final int PUB_SEND_MENU_MSG_FAILED = 204017;//点击菜单发送request消息失败

    public static final int PUB_INVALID_PARAMETER_FETCH_PUBLIC_MENU = 204018;//无效参数，查询公众号本地菜单数据

    /**
     * Menu codes interleave: invalid fetch 204018, invalid refresh 204019, fetch failure 204020,
     * refresh failure 204021.
     */
    public static final int PUB_FETCH_PUBLIC_MENU_FAIL = 204020;//查询公众号本地菜单数据失败

    public static final int PUB_INVALID_PARAMETER_REFRESH_PUBLIC_MENU = 204019;//无效参数，从服务器获取公众号菜单数据

    public static final int PUB_REFRESH_PUBLIC_MENU_FAIL = 204021;//从服务器获取公众号菜单数据失败

    public static final int PUB_FETCH_AVATAR_FAILED = 204022;//获取头像失败

    public static final int PUB_FETCH_AVATAR_INVALID_PARAM = 204023;//获取头像失败，无效参数

    public static final int PUB_SEARCH_PUBLIC_FAIL = 204025;//搜索公众号失败

    /**
     * Declared after its partner but lower in value: invalid parameter 204024, failure 204025.
     */
    public static final int PUB_INVALID_PARAMETER_SEARCH_PUBLIC = 204024;//搜索公众号无效参数

    public static final int PUB_FETCH_COMMEND_PUBLIC_LIST_FAIL = 204026;//获取推荐公众号列表失败

    public static final int PUB_REFRESH_COMMEND_PUBLIC_LIST_FAIL = 204027;//刷新推荐公众号列表失败

    public static final int PUB_REFRESH_PUBLIC_LIST_FAIL = 204028;//刷新关注列表失败

    /**
     * 204101 sits outside the 204001–204028 run used by the rest of this block.
     */
    public static final int PUB_GET_FOLLOWED_SIZE_ERROR = 204101;//获取关注列表错误

    /**
     * Declared last but holds the lowest public-account value, 204001, which is also
     * SES_LOCAL_CREATE_SESSION_PARAMTER_INVALID.
     */
    public static final int PUB_INVALID_PARAMETER_FETCH_FOLLOWED_PUBLIC_LIST = 204001;//查询公众号列表的无效参数

    /**************************************************PUBLIC END********************************************************/

    /**************************************************KEYBOARD BEGIN**************************************************/

    public static final int KEYBOARD_INSERT_PARAM_INVALID = 204030;

    /**
     * Keyboard codes span two ranges: 204029 to 204042 and 214033 to 214036.
     */
    public static final int KEYBOARD_INSERT_FAILED = 204031;

    public static final int KEYBOARD_INSERT_NUMBER_EXCEEDING_LIMIT = 204032;

    /**
     * The lowest keyboard value, 204029, although it is declared fourth.
     */
    public static final int KEYBOARD_QUERY_FAILED = 204029;

    /**
     * The update/delete codes and KEYBOARD_DB_INVALID_PARAM use 2140xx, while the other database
     * codes, 204037 and 204038, stay in 2040xx; a range check on keyboard results must accept
     * both.
     */
    public static final int KEYBOARD_DB_UPDATEANDDELETE_INVALID_PARAM = 214033;

    public static final int KEYBOARD_DB_UPDATEANDDELETE_EXCEPTION = 214034;

    public static final int KEYBOARD_DB_UPDATEANDDELETE_FAILED = 214035;

    public static final int KEYBOARD_DB_INVALID_PARAM = 214036;

    /**
     * An empty query result has its own code, distinct from KEYBOARD_QUERY_FAILED (204029).
     */
    public static final int KEYBOARD_DB_QUERY_EMPTY = 204037;

    public static final int KEYBOARD_DB_QUERY_PARAM_INVALID = 204038;

    public static final int KEYBOARD_REFRESH_FAILED = 204039;

    public static final int KEYBOARD_REFRESH_INVALID_PARAM = 204040;

    /**
     * Validation pair puts failure 204041 before invalid parameter 204042.
     */
    public static final int KEYBOARD_VALIDATION_FAILED = 204041;

    public static final int KEYBOARD_VALIDATION_INVALID_PARAM = 204042;

    /**************************************************KEYBOARD END****************************************************/

    /**************************************************SESSION BEGIN***************************************************/

    //创建会话失败
    public static final int SES_LOCAL_CREATE_SESSION_PARAMTER_INVALID = 204001;

    /**
     * Shares 204002 with PUB_GET_HISTORYURL_FAIL; session codes reuse 204001 to 204028 from the
     * public-account block.
     */
    public static final int SES_LOCAL_CREATE_SESSION_FAILED = 204002;

    //更新会话
    public static final int SES_LOCAL_UPDATE_SESSION_TAG_PARAMTER_INVALID = 204003;

    public static final int SES_LOCAL_UPDATE_SESSION_TAG_FAILED = 204004;

    /**
     * The batch tag-update pair 204005/204006 is distinct from the single-session pair
     * 204003/204004.
     */
    public static final int SES_LOCAL_UPDATE_SESSIONS_TAG_PARAMTER_INVALID = 204005;

    public static final int SES_LOCAL_UPDATE_SESSIONS_TAG_FAILED = 204006;

    //查询会话
    public static final int SES_LOCAL_GET_SESSIONS_BY_TYPE_PARAMTER_INVALID = 204008;

    /**
     * Shares 204009 with PUB_SET_DND_FAIL.
     */
    public static final int SES_LOCAL_GET_SESSIONS_BY_TYPE_FAILED = 204009;

    public static final int SES_LOCAL_GET_SESSION_BY_ID_PARAMTER_INVALID = 204010;

    public static final int SES_LOCAL_GET_SESSION_BY_ID_FAILED = 204011;

    //删除会话
    public static final int SES_LOCAL_DELETE_SESSION_BY_SESSIONID_PARAMTER_INVALID= 204014;

    public static final int SES_LOCAL_DELETE_SESSION_BY_SESSIONID_FAILED = 204015;

    /**
     * Batch delete has its own pair, 204016/204017, apart from single delete by session id.
     */
    public static final int SES_LOCAL_DELETE_SESSIONS_PARAMTER_INVALID = 204016;

    public static final int SES_LOCAL_DELETE_SESSIONS_FAILED = 204017;

    //删除会话消息
    public static final int SES_LOCAL_DELETE_SESSION_BY_ID_PARAMTER_INVALID = 204018;

    /**
     * Deleting a session by id (204018/204019) and by session id (204014/204015) report separate
     * code pairs.
     */
    public static final int SES_LOCAL_DELETE_SESSION_BY_ID_FAILED = 204019;

    //清空会话中的信息
    public static final int SES_LOCAL_CLEAR_SESSION_MSG_PARAMTER_INVALID = 204020;

    public static final int SES_LOCAL_CLEAR_SESSION_MSG_FAILED = 204021;

    //清空会话未读
    public static final int SES_LOCAL_CLEAR_SESSION_UNREAD_COUNT_PARAMTER_INVALID = 204022;

    /**
     * Clearing the unread count uses 204022/204023, which also stand for the public-account avatar
     * codes.
     */
    public static final int SES_LOCAL_CLEAR_SESSION_UNREAD_COUNT_FAILED = 204023;

    //保存草稿
    public static final int SES_SAVE_DRAFT_INVALID_PARAM = 204024;

    public static final int SES_SAVE_DRAFT_FAILED = 204025;

    //清空会话草稿
    public static final int SES_LOCAL_CLEAR_SESSION_DRAFT_INVALID_PARAM = 204026;

    /**
     * Clearing a draft (204026/204027) is separate from saving one (204024/204025).
     */
    public static final int SES_LOCAL_CLEAR_SESSION_DRAFT_FAILED = 204027;

    //获取所有的会话
    public static final int SES_GET_ALL_SESSIONS_FAILED = 204007;

    /**
     * Equals SES_LOCAL_GET_SESSIONS_BY_TYPE_PARAMTER_INVALID and PUB_SET_RECEIVE_MSG_FAIL
     * (204008), so an empty session list and those two errors share one value, and it is not
     * CODE_SUCCESS.
     */
    public static final int SES_GET_ALL_SESSIONS_EMPTY = 204008;

    //获取所有的会话的未读数
    public static final int SES_GET_ALL_UNREAD_COUNT_FAILED = 204028;

    /**************************************************SESSION END*****************************************************/

    //查询预配置用户接口失败
    public static final int SEARCH_YST_USER_INVALID_PARAM = 205015;

    /**
     * Declared after its partner but lower in value: failure 205014, invalid parameter 205015;
     * both lie in the user range 205001 to 205015.
     */
    public static final int SEARCH_YST_USER_FAILED = 205014;

    public static final int USR_FETCH_USER_INFO_FAILED = 205001;                           //获取UserInfo失败原因：其它

    public static final int USR_REFRESH_USER_INFO_FAILED = 205002;                         //刷新UserInfo失败原因：其它

    /**
     * Generic user-parameter code, separate from the operation-specific invalid-parameter codes
     * 205005, 205006, 205012, 205013 and 205015.
     */
    public static final int USR_PARAMTER_INVALID = 205003;                                 //输入的参数无效uuid

    public static final int USR_FETCH_AVATAR_FAILED = 205004;                              //获取用户头像失败原因：其它

    public static final int USR_FETCH_AVATAR_INVALID_PARAM = 205005;                       //获取用户头像失败：参数无效

    public static final int USR_REFRESH_INFOS_INVALID_PARAM = 205006;                      //刷新用户信息输入参数无效

    public static final int USR_REFRESH_INFOS_FAILED = 205007;                             //刷新用户信息失败

    /**
     * Lets a refresh report unknown ids (205008) apart from a failed refresh (205007).
     */
    public static final int USR_REFRESH_INFOS_NOT_EXIST = 205008;                          //刷新用户信息，uuid找不到

    public static final int USR_FETCH_USER_INFOS_FAILED = 205009;                          //获取uuid对应的用户信息失败

    public static final int USR_FETCH_OPEN_USER_INFOS_FAILED = 205010;                     //获取openID对应的用户信息失败

    /**
     * Exceeding the fetch limit yields 205011 rather than the general failure 205009.
     */
    public static final int USR_FETCH_USER_INFOS_OVER_LIMIT = 205011;                      //获取用户信息超出最大获取限制

    /**
     * The auto-reply codes use the USER_ prefix instead of USR_ but stay in the 2050xx range.
     */
    public static final int USER_GET_AUTO_REPLY_INVALID_PARAM = 205012;                    //获取自动回复接口入参无效

    public static final int USER_SET_AUTO_REPLY_INVALID_PARAM = 205013;                    //修改自动回复接口入参无效

    /**************************************************GROUP BEGIN*********************************************************/

    public static final int GRP_KICKMEMBER_FAILED = 203001;                                //移除群成员失败

    /**
     * Shares 203002 with GRP_CREATE_GROUP_FAILED; from 203001 to 203010 each value except 203007
     * has two or more names.
     */
    public static final int GRP_KICKMEMBER_INVALID_PARAM = 203002;                         //移除群成员：输入参数无效

    /**
     * Shares 203001 with GRP_KICKMEMBER_FAILED and GROUP_INVALID_PARAMETER.
     */
    public static final int GRP_CREATE_GROUP_INVALID_PARA = 203001;                        //创建讨论组：输入参数无效

    public static final int GRP_CREATE_GROUP_FAILED = 203002;                              //创建群组失败

    public static final int GRP_CREATE_GROUP_MEMBER_FAILED = 203003;                       //我加入群失败

    /**
     * Shares 203003 with GRP_CREATE_GROUP_MEMBER_FAILED.
     */
    public static final int GRP_REFRESH_INFO_FAILED = 203003;                              //刷新讨论组：输入参数无效/网络连接失败等原因，服务器返回错误码

    /**
     * A partial result: some members were added and others failed, yet the code is non-zero; it
     * also shares 203004 with GRP_FETCH_GROUP_QR_GROUP_ID_NULL.
     */
    public static final int GRP_INVITEMEMBER_FAILED = 203004;                              //添加群成员：发现失败的群成员，这样是部分群成员失败

    public static final int GRP_FETCH_GROUP_QR_GROUP_ID_NULL = 203004;                    //获取群二维码groupid为空

    public static final int GRP_FETCH_GROUP_QR_FAILED = 203005;                           //获取群二维码失败

    /**
     * Shares 203005 with GRP_FETCH_GROUP_QR_FAILED.
     */
    public static final int GRP_INVITEMEMBER_INVALID_PARAM = 203005;                       //添加群成员：输入参数无效

    public static final int GRP_FETCH_GROUP_QR_NOT_SUPPORT_GROUP_TYPE = 203006;           //当前群类型不支持

    /**
     * Shares 203006 with GRP_FETCH_GROUP_QR_NOT_SUPPORT_GROUP_TYPE.
     */
    public static final int GRP_FETCH_GROUPLIST_INVALID_PARAM = 203006;                    //查询群列表：输入参数无效

    /**
     * 203007 belongs to this constant alone.
     */
    public static final int GRP_FETCH_GROUP_QR_USER_NOT_IN_THIS_GROUP = 203007;           //用户不在当前群

    public static final int GRP_SET_DND_FAILED = 203008;                                   //设置群成员消息免打扰功能，同步网络时候返回失败

    /**
     * Shares 203008 with GRP_SET_DND_FAILED.
     */
    public static final int GRP_FETCH_GROUP_QR_CONNECT_FAILED = 203008;                   //连接失败

    public static final int GRP_FETCH_GROUPINFO_INVALID_PARAM = 203009;                   //获取群信息：输入参数无效

    /**
     * Shares 203009 with GRP_FETCH_GROUPINFO_INVALID_PARAM.
     */
    public static final int GRP_PARSE_GROUP_QR_INFO_FAILED = 203009;                      //解析群二维码失败

    public static final int GRP_FETCH_GROUPINFO_FAILED = 203010;                           //获取群信息失败

    /**
     * Shares 203010 with GRP_FETCH_GROUPINFO_FAILED.
     */
    public static final int GRP_PARSE_GROUP_QR_INFO_CONNECT_FAILED = 203010;               //解析群二维码连接失败

    /**
     * From 203011 upward most values have one name each; 203013 and 203046 each carry two.
     */
    public static final int GRP_REFRESH_TOTAL_INVALID_PARAM = 203011;                     //刷新群人数：输入参数无效

    public static final int GRP_REFRESH_GROUP_LIST_INVALID_PARAM = 203012;               //刷新群列表：输入参数无效

    public static final int GRP_REFRESH_GROUP_LIST_FAILED = 203013;                      //刷新群列表的错误

    /**
     * Both a failed refresh and a failed local fetch of the group list report 203013.
     */
    public static final int GRP_FETCH_GROUP_LIST_FAILED = 203013;                         //查询群列表：查询本地表的失败

    public static final int GRP_FETCH_GROUP_MEMBER_INVALID_PARAM = 203014;               //查询群成员：输入参数无效

    public static final int GRP_FETCH_GROUP_MEMBER_FAILED = 203015;                      //查询群成员：查询本地表的失败

    /**
     * Its value 203016 is separate from GRP_REFRESH_TOTAL_FAILED (203021) and
     * GRP_REFRESH_TOTAL_INVALID_PARAM (203011).
     */
    public static final int GRP_REFRESH_GROUP_TOTAL_FAILED = 203016;                     //刷新群成员：输入参数无效/网络连接失败等原因，服务器返回错误码

    public static final int GRP_SET_DND_INVALID_PARAM = 203017;                            //设置群成员消息的接收方式的时候，输入参数无效

    public static final int GRP_QUIT_GROUP_FAILED = 203018;                               //退群失败

    public static final int GRP_REFRESH_GROUPINFO_INVALID_PARAM = 203019;                 //刷新讨论组：输入参数无效

    public static final int GRP_FETCH_GROUP_TOTAL_INVALID_PARAM = 203020;                 //获取群总人数，无效参数

    public static final int GRP_REFRESH_TOTAL_FAILED = 203021;                            //刷新群人数失败

    public static final int GRP_MODIFY_NAME_INVALID_PARAM = 203022;                       //群重命名，无效参数

    public static final int GRP_MODIFY_NAME_FAILED = 203023;                              //群重命名，失败

    /**
     * Change-owner codes put failure at 203024 and invalid parameter at 203026, with the
     * quit-group parameter code 203025 between them.
     */
    public static final int GRP_CHANGEOWNER_FAILED = 203024;

    public static final int GRP_QUITGROUP_INVALID_PARAM = 203025;

    public static final int GRP_CHANGEOWNER_INVALID_PARAM = 203026;

    public static final int GRP_JOIN_GROUP_INVAID_PARAM = 203028;                          //加入群聊的时候参数不对

    public static final int GRP_JOIN_GROUP_FAILED = 203029;                               //加入群聊的时候失败

    public static final int GRP_GET_CUSTOMER_GROUP_SIZE_FAILED = 203030;

    public static final int GRP_FETCH_AVATAR_FAILED = 203031;

    public static final int GRP_FETCH_AVATAR_INVALID_PARAM = 203032;

    /**
     * From here to 203044 each pair declares failure first, but the invalid-parameter code is one
     * lower, e.g. failure 203034, invalid 203033.
     */
    public static final int GRP_SET_APPLY_FAILED = 203034;

    public static final int GRP_SET_APPLY_INVALID_PARAM = 203033;

    public static final int GRP_FETCH_GROUP_APPLY_LIST_FAILED = 203035;

    public static final int GRP_FETCH_GROUP_APPLY_LIST_INVALID_PARAM = 203036;

    public static final int GRP_CHECK_APPLY_FAILED = 203038;

    public static final int GRP_CHECK_APPLY_INVALID_PARAM = 203037;

    public static final int GRP_ANNOUNCEMENT_FAILED = 203040;

    public static final int GRP_ANNOUNCEMENT_PARAM_INVALID = 203039;

    public static final int GRP_DISSOLVE_GROUP_FAILED = 203044;

    public static final int GRP_DISSOLVE_GROUP_INVALID_PARA = 203043;

    public static final int GRP_GET_ANNOUNCEMENT_FAILED = 203042;

    public static final int GRP_GET_ANNOUNCEMENT_PARAM_INVALID = 203041;

    /**
     * Dissolve failures split into 203044 and a server-side 203045.
     */
    public static final int GRP_DISSOLVE_GROUP_SERVER_FAILED = 203045;

    /**
     * Shares 203046 with GRP_MODIFY_GROUP_NAME_TOO_LONG, so an oversized invite list and an
     * overlong group name report the same number.
     */
    public static final int GRP_INVITE_LIST_OVER_LIMIT  = 203046;

    public static final int GRP_MODIFY_GROUP_NAME_TOO_LONG  = 203046;

    /**
     * Defined by reference, so it equals 203044 and follows GRP_DISSOLVE_GROUP_FAILED when that
     * value changes; portrait and dissolve failures cannot be told apart by value.
     */
    public static final int GRP_UPDATE_PORTRAIT_FAILED = GRP_DISSOLVE_GROUP_FAILED;//群组头像操作错误码

    /**
     * Likewise tracks GRP_DISSOLVE_GROUP_INVALID_PARA and so equals 203043.
     */
    public static final int GRP_UPDATE_PORTRAIT_INVALID_PARAM = GRP_DISSOLVE_GROUP_INVALID_PARA;//群组头像操作错误码

    /**
     * Group-size and membership checks move to 2031xx, with failure 203102 one above its parameter
     * code 203101.
     */
    public static final int GRP_GET_GROUP_SIZE_FAILED = 203102;//获取群人数失败

    public static final int GRP_GET_GROUP_SIZE_PARAM = 203101;//获取群人数 入参错误

    /**
     * Membership check pair: invalid parameter 203111, failure 203112.
     */
    public static final int GRP_IS_MEMBER_IN_GROUP_PARAM = 203111;//是否群成员 入参错误

    public static final int GRP_IS_MEMBER_IN_GROUP_FAILED = 203112;//是否群成员 查询失败

    /**************************************************GROUP END*******************************************************/

    private static final int CALL_BASE = 210000;  //通话模块

    /**
     * Computed as CALL_BASE + 1, giving 210001; the sum is still a compile-time constant, and
     * CALL_BASE is private, so outside classes see only this result.
     */
    public static final int CALL_FAILED = CALL_BASE + 1;


    /**************************************************ATTACHMENT BEGIN*******************************************************/

    public static final int ATT_GET_ATTACHMENT_INVALID_PARAM = 208001;  //获取附件无效参数

    /**
     * Attachment codes span 208001 to 208012, with 208010 assigned to two names.
     */
    public static final int ATT_GET_ATTACHMENT_FAILED = 208002;  //获取附件失败

    public static final int ATT_GET_ATTACHMENT_NOT_EXIST = 208003;

    public static final int ATT_INSERT_BATCH_ATTACHMENTS_INVALID_PARAM = 208004;

    public static final int ATT_INSERT_BATCH_ATTACHMENTS_FAILED = 208005;

    /**
     * This pair is declared failure first: 208006 failure, 208007 invalid parameter.
     */
    public static final int ATT_GET_SESSION_ATTACHMENTS_FAILED = 208006;

    public static final int ATT_GET_SESSION_ATTACHMENTS_INVALID_PARAM = 208007;

    public static final int ATT_DOWNLOAD_ATTACHMENT_INVALID_PARAM = 208008;

    public static final int ATT_DOWNLOAD_ATTACHMENT_FAILED = 208009;

    /**
     * Shares 208010 with ATT_DOWNLOAD_ATTACHMENT_OVERDUE, so a recorder failure and an expired
     * download report the same value.
     */
    public static final int ATT_GET_VOICE_RECORDER_FAILED = 208010;

    public static final int ATT_GET_VOICE_PLAYER_FAILED = 208011;

    public static final int ATT_UPLOAD_PORTRAIT_ATTACHMENT_INVALID_PARAM = 208012;

    /**
     * Equal to ATT_GET_VOICE_RECORDER_FAILED, so a caller that shows an expired-document message
     * for 208010 will show it for recorder failures too.
     */
    public static final int ATT_DOWNLOAD_ATTACHMENT_OVERDUE = 208010;  //附件超时下载失败 & 提示文档失效

    /**************************************************ATTACHMENT END*******************************************************/



    /**************************************************NOTIFY BEGIN********************************************************/
    public static final int NOTIFY_GET_MUTE_STATE = 209001;

    /**
     * Each notify operation has a single code, with no separate invalid-parameter variant as most
     * other groups have.
     */
    public static final int NOTIFY_SET_MUTE_STATE = 209002;

    /**************************************************NOTIFY END*******************************************************/
}
