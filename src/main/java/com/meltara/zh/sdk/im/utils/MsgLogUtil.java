/*
 * Builds pipe-delimited strings that describe messages and notifications for logging, and writes
 * business log entries for peer-to-peer video chat with one recording field masked. getMessageType
 * maps a payload type code, and for some codes a detail of the payload, to a two-digit log code.
 * getParams puts that code in front of the target id, session code and sender id, and
 * getMessageParams and getNotifyMessageParams extend such strings with image-text ids, time and
 * notify details. createP2pVideoChat joins the call fields into one parameter, passing the content
 * through removeRecordData before handing it to ZhLog.business. The methods are all static and
 * read or write no fields.
 */
package com.meltara.zh.sdk.im.utils;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.ReceiptContent;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IPublicForwardPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IWebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.pub.api.constant.SessionType;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgLogUtil {
    /**
     * 加入群
     */
    public static String NOTIFY_JOIN_GROUP = "01";
    /**
     * 群名称变更
     */
    public static String NOTIFY_NAME_CHANGE = "02";
    /**
     * 群成员进入
     */
    public static String NOTIFY_BUDDY_ENTER = "03";
    /**
     * 群成员离开
     */
    public static String NOTIFY_BUDDY_LEAVE = "04";
    /**
     * 群创建
     */
    public static String NOTIFY_GROUP_CREATE = "06";
    /**
     * 群主变更
     */
    public static String NOTIFY_OWNER_CHANGE = "07";
    /**
     * 申请变更
     */
    public static String NOTIFY_APPLY_CHANGE = "08";
    /**
     * 申请通知
     */
    public static String NOTIFY_APPLY_NOTIFY = "09";
    /**
     * 群公告变更
     */
    public static String NOTIFY_ANNOUNCEMENT_CHANGE = "10";
    /**
     * PC登录通知
     */
    public static String NOTIFY_PC_STATUS_CHANGE = "11";
    /**
     * PC推送状态变更
     */
    public static String NOTIFY_PC_PUSH_STATUS_CHANGE = "12";
    /**
     * 消息撤回通知
     */
    public static String NOTIFY_MESSAGE_UNDO_NOTIFY = "13";
    /**
     * 同步通知
     */
    public static String NOTIFY_MESSAGE_SYNC_NOTIFY = "14";
    /**
     * 踢出人员
     */
    public static String NOTIFY_KICK_OFF = "15";
    /**
     * web im登录消息
     */
    public static String NOTIFY_WEBIM_LOGININ = "16";
    /**
     * 视频会话挂断/取关通知
     */
    public static String NOTIFY_PUBLIC_UNFOLLOW = "17";
    /**
     * P2P多端消息同步通知
     */
    public static String NOTIFY_SINGLE_CHAT_SYNC_NOTIFY = "18";
    /**
     * 红包状态变更通知
     */
    public static String NOTIFY_REDPACKET_STATUS = "19";
    /**
     * 红包到帐通知
     */
    public static String NOTIFY_REDPACKET_RECEIVED = "20";

    /**
     * Returns a buffer holding type|targetId|session|senderId so that callers can keep appending
     * fields. For example, a payload of code 257 sent by 456 to single-chat target 123 gives
     * "03|123|1|456". The message must be non-null, because its target and sender are read
     * directly after getMessageType.
     */
    public static StringBuffer getParams(IMessage message) {
        String type = getMessageType(message);
        return new StringBuffer(
                type + "|" + message.getTargetId() + "|" + getSessionType(message.getTargetType()) + "|" + message.getSenderId());
    }

    /**
     * Maps the actor type to the session code used in log strings: SINGLE gives "1", GROUP "2" and
     * PUBLIC_PLATFORM "3", and any other constant, such as SYSTEM, gives the empty string.
     * targetType must not be null, because a switch on a null enum reference throws
     * NullPointerException.
     */
    public static String getSessionType(MsgActorType targetType) {
        String sessionType = "";
        switch (targetType) {
            case SINGLE:
                sessionType = "1";
                break;
            case GROUP:
                sessionType = "2";
                break;
            case PUBLIC_PLATFORM:
                sessionType = "3";
                break;
        }
        return sessionType;
    }

    /**
     * Extends getParams with two more fields, the image-text ids and then the message time. Only
     * payload codes 259 and 268 fill the id field; for every other code it stays empty, so the
     * result ends in "||" followed by the time.
     */
    public static String getMessageParams(IMessage message) {
        StringBuffer params = getParams(message);
        params.append("|");
        // Code 259 is read through the concrete ImageTextPayload class. A null list counts as size
        // 0 and leaves the id field empty.
        if(message.getPayload().getType() == 259){
            // 图文消息
            int size = ((ImageTextPayload)message.getPayload()).getList() == null ? 0 : ((ImageTextPayload)message.getPayload()).getList().size();
            for(int i = 0; i < size; ++i){
                params.append(((IImageTextEntity) ((ImageTextPayload)message.getPayload()).getList().get(i)).getImgTextId());
                // The separator goes only between ids, so ids a and b give "a+b" with nothing
                // after the last one.
                if(i < size - 1){
                    params.append("+");
                }
            }

        }else if(message.getPayload().getType() == 268){
            // 转发的公众号图文
            params.append(((IPublicForwardPayload)message.getPayload()).getImgTextId());
        }

        // The time always follows its own separator, so a message with no ids still yields the
        // same number of fields.
        params.append("|").append(message.getTime());
        return params.toString();
    }

    /**
     * Appends target id, session value, sender id and time to the caller's params, each after a
     * "|", and ends with a trailing "|". A null message is logged with an empty target id, zero
     * sender, zero time and actor value 0, and that value picks the single-chat session type. An
     * actor value outside 0 to 2 leaves sessionType null and writes "0". For example, params "X"
     * with a null message gives "X||", then the single type's value, then "|0|0|".
     */
    public static String getNotifyMessageParams(String params, IMessage message) {
        String targetId = "";
        SessionType sessionType = null;
        long sendId = 0;
        long time = 0;
        // 无消息时按值0处理
        byte actorType = 0;

        if (message != null) {
            targetId = String.valueOf(message.getTargetId());
            actorType = message.getTargetType().getValue();
            sendId = message.getSenderId();
            time = message.getTime();
        }

        // The switch works on the actor type's byte value rather than the enum constant, so only
        // the values 0, 1 and 2 select a session type.
        switch (actorType) {
            case 0:
                // 好友通道
                sessionType = SessionType.SESSION_TYPE_SINGLE;
                break;
            case 1:
                sessionType = SessionType.SESSION_TYPE_GROUP;
                break;
            case 2:
                // 公众号通道
                sessionType = SessionType.SESSION_TYPE_PUBLIC_PLATFORM;
                break;
            default:
                break;
        }

        StringBuffer paramsbuf = new StringBuffer()
                .append(params)
                .append("|")
                .append(targetId)
                .append("|")
                .append(sessionType == null ? "0" : sessionType.getValue())
                .append("|")
                .append(sendId)
                .append("|")
                .append(time)
                .append("|");

        return paramsbuf.toString();
    }

    /**
     * 消息类型转换
     *
     * @param message
     * @return messageType
     */
    public static String getMessageType(IMessage message) {
        // Returns null for a null message. It also returns null for any payload code with no case
        // below, such as 277, and for code 272 with a subtype other than 1, 2, 4, 5, 6 or 7.
        if (message == null) {
            return null;
        }
        String messageType = null;
        // Most codes map straight to one log code; codes 256, 259, 265 and 272 also inspect the
        // message or payload to choose between codes.
        switch (message.getPayload().getType()) {
            case 511:
                messageType = "unknow";
                break;
            case 256:
                // Code 256 gives "16" when ZHUtils treats the target id as a system notify id, and
                // "01" otherwise.
                messageType = ZHUtils.isSystemNotifyId(message.getTargetId()) ? "16" : "01";
                break;
            case 257:
                messageType = "03";
                break;
            case 258:
                messageType = "02";
                break;
            case 259:
                IImageTextPayload imageTextPayload = (IImageTextPayload) message.getPayload();
                // A list with more than one entry gives "07"; a null payload, a null list, or a
                // list with zero or one entry gives "06".
                if (imageTextPayload != null
                        && imageTextPayload.getList() != null
                        && imageTextPayload.getList().size() > 1) {
                    // 多图文
                    messageType = "07";
                } else {
                    // 单个图文
                    messageType = "06";
                }
                break;
            case 260:
                messageType = "14";
                break;
            case 261:
                messageType = "05";
                break;
            case 262:
                messageType = "04";
                break;
            case 263:
                messageType = "25";
                break;
            case 264:
                messageType = "10";
                break;
            case 265:
                IWebLinkPayload linkPayload = (IWebLinkPayload)message.getPayload();
                // A web link payload flagged as video chat gives "17"; any other web link gives
                // "11".
                messageType = linkPayload.isVideoChat() ? "17" : "11";
                break;
            case 266:
                messageType = "13";
                break;
            case 267:
                messageType = "09";
                break;
            case 268:
                messageType = "08";
                break;
            case 269:
                messageType = "12";
                break;
            case 270:
                messageType = "15";
                break;
            case 271:
                messageType = "24";
                break;
            case 272:
                ICustomPayload customPayload = (ICustomPayload) message.getPayload();
                if (customPayload.getSubType() == 4) {
                    //红包进账通知
                    messageType = "20";
                } else if (customPayload.getSubType() == 5) {
                    messageType = "21";
                } else if (customPayload.getSubType() == 6) {
                    // 回执内容区分是否同步
                    ReceiptContent recContent = GSON.fromJson(customPayload.getContent(), ReceiptContent.class);
                    if (recContent != null && recContent.isSync()) {
                        messageType = "23";
                    } else {
                        messageType = "22";
                    }
                } else if (customPayload.getSubType() == 2) {
                    messageType = "26";
                } else if (customPayload.getSubType() == 1) {
                    messageType = "29";
                } else if (customPayload.getSubType() == 7) {
                    messageType = "30";
                }
                break;
            case 273:
                messageType = "18";
                break;
            case 274:
                messageType = "19";
                break;
            case 275:
                messageType = "27";
                break;
            case 276:
                messageType = "28";
                break;
            case 278:
                messageType = "31";
                break;
            case 279:
                messageType = "32";
                break;
            case 280:
                messageType = "33";
                break;
        }
        return messageType;
    }

    /**
     * Logs a business event whose param is toJid|roomId|type|action|content joined with "|", with
     * subType and targetId set on the builder. The content passes through removeRecordData first,
     * so the log holds the masked form.
     */
    public static void createP2pVideoChat(BusinessEvent businessEvent, String msgId, String toJid, String roomId,
            String targetId, String type, String action, String content, String subType) {
        String data = toJid + "|" + roomId + "|" + type + "|" + action + "|" + removeRecordData(content);
        ZhLog.business(ZhLog.BizBuilder.create(businessEvent)
                .subType(subType)
                .target(targetId)
                .param(data));
    }

    /**
     * Replaces cmd_data.invite_data.record_params_v2 with "****" and returns the re-serialised
     * JSON. The input comes back unchanged when it is null or empty, when either nested key is
     * absent, or when parsing throws JSONException; a cmd_data or invite_data that is not a JSON
     * object also throws and takes this path. put adds the key when invite_data lacked it, so the
     * masked field can appear even where none was sent.
     */
    private static String removeRecordData(String data) {
        String result = data;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("cmd_data")) {
                    JSONObject cmdData = jsonObject.getJSONObject("cmd_data");
                    if (cmdData.has("invite_data")) {
                        JSONObject inviteData = cmdData.getJSONObject("invite_data");
                        inviteData.put("record_params_v2", "****");
                        result = jsonObject.toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
