/*
 * Static entry points for message requests. Each method wraps its arguments and the caller's
 * callback in a request object, whose own success and failure handlers later report to that
 * callback. Every request except the history fetch goes through sendRequest to SystemService; the
 * history request is started by itself.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg.GetHistoryMsgReq;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.List;

public class MsgWorker {
    public static void sendMsg(Msg msg, ResultCallback<Void> callback) {
        SendMsgReq sendMsgReq = new SendMsgReq(msg, callback);
        sendRequest(sendMsgReq);
    }

    public static void sendMsgOnly(Msg msg, ResultCallback<Void> callback) {
        SendMsgOnlyReq sendMsgOnlyReq = new SendMsgOnlyReq(msg,  callback);
        sendRequest(sendMsgOnlyReq);
    }

    public static void undoMsg(long userId, long messageId, long serverSeq, int type, ResultCallback<Void> callback) {
        UndoMsgReq req = new UndoMsgReq(userId, messageId, serverSeq, type, callback);
        sendRequest(req);
    }

    /**
     * Hands the request to SystemService for sending; the callback fires later from the request
     * object, not from here.
     */
    private static void sendRequest(ZHBroker broker) {
        if (broker != null) {
            ZHClientBlack.service(SystemService.class).sendRequest(broker);
        }
    }

    public static void synReadMsg(long userId, List<Long> messages, ResultCallback<List<ReadSyncInfo>> callback) {
        SyncReadMsgReq syncReadMsgReq = new SyncReadMsgReq(userId, messages, callback);
        sendRequest(syncReadMsgReq);
    }

    public static void uploadOtherReadState(long userId, List<ReadSyncInfo> list, final ResultCallback<List<Long>> callback) {
        UploadReadMsgReq req = new UploadReadMsgReq(userId, list, callback);
        sendRequest(req);
    }

    /**
     * Builds the same UploadReadMsgReq as uploadOtherReadState.
     */
    public static void uploadPublicReadState(long userId, List<ReadSyncInfo> list, final ResultCallback<List<Long>> callback) {
        UploadReadMsgReq req = new UploadReadMsgReq(userId, list, callback);
        sendRequest(req);
    }

    public static void uploadUnread(long sessionId, int unreadCount, ResultCallback<Void> callback) {
        UploadUnreadReq req = new UploadUnreadReq(sessionId, unreadCount, callback);
        sendRequest(req);
    }

    /**
     * GetHistoryMsgReq takes selfID before userId, the reverse of this method's parameter order,
     * and is started with start() instead of through sendRequest.
     */
    public static void fetchHistoryMsg(long userId,long selfID, long minMsgID, int limit, ResultCallback<Long> callback) {
        GetHistoryMsgReq req = new GetHistoryMsgReq(selfID, userId, minMsgID, limit, callback);
        req.start();
    }
}
