/*
 * Declares chat message operations. Methods that return ZHResult act on messages by session id,
 * message id or sequence and hand back their outcome directly. Void methods such as sendMsg,
 * undoMsg and the upload calls report through a ResultCallback instead. The batch calls take maps
 * from a long key to lists.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.message.MsgDeleteParam;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.List;
import java.util.Map;

public interface ChatMsgService {

    ZHResult<Void> insertOrReplaceMessage(ZHMessage msg);

    /**
     * 拉取历史消息。
     *
     * @param sessionId    历史消息对应的会话ID
     * @param lastSequeue  历史消息上一条数据的最小Sequence字段
     * @param count        拉取历史消息的数量
     * @param downCallback 历史消息下载回调
     */
    void fetchMsgHistory(long sessionId, long lastSequeue, int count, ResultCallback<Long> downCallback);

    ZHResult<Void> resetSendingMsg(long sessionId);

    ZHResult<ZHMessage> queryMsgBySequence(long sessionId, long sequence);

    ZHResult<List<ZHMessage>> queryMessagesByParam(MsgQueryParam param);

    ZHResult<List<ZHMessage>> queryTopMessage(MsgQueryParam param);

    ZHResult<List<ZHMessage>> queryMessagesByDateList(MsgQueryParam param);

    ZHResult<Integer> checkOverdueUnreadMsg(MsgQueryParam param);

    ZHResult<Void> updateAllMsgRead(long sessionId);

    /**
     * Takes a MsgStatus, while updateZHMessageStatus below takes a raw int and finds the message
     * by peerId and messageId.
     */
    ZHResult<Void> updateStatusByServerSequence(MsgStatus status, long sessionId, long serverSequence);

    ZHResult<Void> updatePayload(ZHMessage message);

    ZHResult<Void> updateBatchPayload(Map<Long, List<ZHMessage>> updatePaylodMsgMap);

    /**
     * Unlike the other batch updates, this returns an Integer rather than Void.
     */
    ZHResult<Integer> updateBatchRevoke(Map<Long, List<Long>> revokeMsgMap);

    /**
     * Besides the map of messages, this takes an int limit and returns a list of ZHMessage rather
     * than Void.
     */
    ZHResult<List<ZHMessage>> insertBatchMsg(Map<Long, List<ZHMessage>> insertMsgMap, int limit);

    ZHResult<Void> deleteDraftMessage(long sessionId);

    ZHResult<Void> deleteMessagesWithoutDraft(long sessionId);

    ZHResult<Void> deleteMsg(long sessionId, String msgId);

    ZHResult<Void> deleteMsgByParam(MsgDeleteParam param);

    ZHResult<Void> deleteMsgTable(long sessionId);

    ZHResult<Void> updateZHMessageStatus(int status, long peerId, String messageId, long serverSequence);

    ZHResult<ZHMessage> getLastMsg(long sessionId);

    ZHResult<Integer> getMsgCount(long sessionId);

    ZHResult<Integer> getUnReadMsgCount(long sessionId);

    ZHResult<ZHMessage> queryMessageById(long sessionId, String messageId);

    ZHResult<MsgStatus> queryMessageStatus(long sessionId, String messageId);

    ZHResult<Long> getMsgSequence(ZHMessage message);

    /**
     * Like getMsgSequence, this returns a long sequence, but it finds the message by session id
     * and message id instead of taking a ZHMessage.
     */
    ZHResult<Long> queryMsgLocalSeqById(long sessionId, String messageId);


    void undoMsg(ZHMessage message, ResultCallback<Void> callback);

    void sendMsg(ZHMessage message, ResultCallback<Void> callback);

    void sendMsgOnly(ZHMessage message, ResultCallback<Void> callback);

    void syncSendMsgEntities(List<ZHMessage> msgList, ResultCallback<Void> callback);

    void uploadMsgReadState(List<Long> peerIds, ResultCallback<List<Long>> callback);

    void uploadPublicReadState(List<Long> peerIds, ResultCallback<List<Long>> callback);

    void uploadUnread(long sessionId, int unread, ResultCallback<Void> callback);
}
