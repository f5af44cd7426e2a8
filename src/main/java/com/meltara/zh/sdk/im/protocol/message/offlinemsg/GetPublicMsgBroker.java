/*
 * Fetches subscription-account offline messages from the server and later asks it to clear the
 * ones read, reporting each outcome through abstract callbacks that a subclass supplies.
 * GetMsgBroker builds the fetch request and unpacks each response body into an outer message and
 * an inner one. It sorts the inner messages into unfollow notices, recall notices and ordinary
 * messages, and collects clear and error sequence lists. Those lists are meant to be handed to a
 * ClearMsgBroker, whose request sends them back to the server. Both brokers are non-static inner
 * classes, so they must be created from an instance of this class, whose callbacks they call.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.aop.SpyTime;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.InfoParser;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.PublicDetail;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取订阅号离线消息
 */
public abstract class GetPublicMsgBroker{

    /**
     *读取订阅号消息成功
     *
     * @param isLast
     * @param msgIdMap
     * @param msgList
     * @param clrSeqList
     * @param errSeqList
     */
    public abstract void onGetMsgOk(boolean isLast,Map<String, Long> msgIdMap, List<Msg> msgList, List<Long> clrSeqList, List<Long> errSeqList);



    /**
     *读取订阅号离线消息失败
     *
     * @param code
     */
    public abstract void onGetMsgFailed(int code);



    /**
     * 读取订阅号消息完成
     *
     */
    public abstract  void onGetMsgEmpty();

    /**
     *删除用户读取离线消息成功
     *
     */
    public abstract void onClearMsgOk();


    /**
     * 删除用户读取离线消息失败
     *
     * @param code
     */
    public abstract void onClearMsgFailed(int code);

    /**
     * Receives the account details parsed from each body whose inner session id is positive; it is
     * called just before onGetMsgOk for the same response.
     */
    public abstract void onSesInfo(List<IEntityDetail> list);

    /**
     * 撤回消息通知
     *
     * @param undoMsgs 会话的消息id列表
     */
    public abstract void onUndoMsg(Map<Long, List<String>> undoMsgs);

    /**
     * 取消关注消息
     *
     * @param ids 取消关注的订阅号id
     */
    public abstract void onUnFollow(List<Long> ids);


    /**
     * msgIdMap and msgList are fields, not locals, so a broker that handles several responses
     * passes the growing collections to every onGetMsgOk.
     */
    public class GetMsgBroker extends ZHBroker implements MsgParser.MsgHandler{

        private long userId;
        private Map<String, Long> msgIdMap = new HashMap<>();   //key:msgId ; v: clrSeq
        private List<Msg> msgList = new ArrayList<>();

        /**
         * Clear sequence of the body being processed; onMsg reads it to tag each message, so it
         * must be set before MsgParser.parse runs on that body.
         */
        private long curClrSeq;

        public GetMsgBroker(long userId) {
            this.userId = userId;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 31);
            request.addHeader(new CinHeader((byte) 13, (byte) 3));
            request.addHeader(new CinHeader((byte) 1, userId));
            request.addHeader(new CinHeader((byte) 2, userId));
            // When isCmbMobile is set the device header always reports Android; otherwise the type
            // comes from the device detected from the app context.
            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                request.addHeader(new CinHeader((byte) 10, DeviceUtil.DeviceType.DEVICE_TYPE_ANDROID.value()));
            } else {
                DeviceUtil.DeviceType deviceType = DeviceUtil.getDeviceType(ZHClientBlack.getAppContext());
                request.addHeader(new CinHeader((byte) 10, deviceType.value()));
            }
            return request;
        }

        @SpyTime
        @Override
        public void onResponseOk(CinResponse response) {
            // A response with no bodies is treated as nothing left to fetch and reports empty
            // without reading isLast.
            if(response.getBodys().isEmpty()){
                onGetMsgEmpty();
                return;
            }

            boolean isLast = response.getLong((byte) 22) == 1;

            List<Long> errSeqList = new ArrayList<>();
            List<Long> clrSeqList = new ArrayList<>();
            Map<Long,List<String>> undoMsgs = new HashMap<>();   //key:sessionId ; v: msgId列表
            List<IEntityDetail> entityDetails = new ArrayList<>();
            List<Long> unFollowIds = new ArrayList<>();

            for (CinBody body : response.getBodys()) {
                CinMessage cinMessage = CinHelper.parseMsgFromBody(body);
                // A clear sequence of zero or less, including a missing header that defaults to 0,
                // is logged but still added to the list.
                curClrSeq = cinMessage.getInt64Header((byte) 22, 0L);
                if(curClrSeq <= 0){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("订阅号离线消息清除序列错误，clrSeq=" + curClrSeq));
                }
                // Added before the inner message is checked, so bodies whose inner message is
                // null, unfollow notices and recall notices are all still cleared.
                clrSeqList.add(curClrSeq);
                CinMessage msgMessage = CinHelper.parseMsgFromBody(cinMessage.getBody());
                if (msgMessage == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("订阅号离线消息CinMessage为空！"));
                    continue;
                }

                int packetType = (int) msgMessage.getInt64Header((byte) 10, 0L);
                long sessionId = msgMessage.getInt64Header((byte) 1, 0L);
                // Unfollow notices contribute only their session id and skip both detail parsing
                // and message parsing.
                if(packetType == 32){     //取消关注消息
                    unFollowIds.add(sessionId);
                    continue;
                } else if (packetType == 996) {   //撤回消息
                    // A type 996 packet whose flag is not 1 falls through and is parsed as an
                    // ordinary message below.
                    boolean isUndoMsg = msgMessage.getInt64Header((byte) 36, 0L) == 1;
                    if (isUndoMsg) {
                        String msgId = msgMessage.getString((byte) 18);
                        // Recall notices with an empty message id or a session id of 0 or less are
                        // dropped, yet they still skip the normal parse through the continue
                        // below.
                        if(!TextUtils.isEmpty(msgId) && sessionId > 0L){
                            if(undoMsgs.get(sessionId) == null){
                                undoMsgs.put(sessionId,new ArrayList<String>());
                            }

                            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.NOTIFY_MSG)
                                    .subType("02").target(String.valueOf(sessionId))
                                    .param(MsgLogUtil.NOTIFY_MESSAGE_UNDO_NOTIFY)
                                    .result("1"));
                            undoMsgs.get(sessionId).add(msgId);
                        }
                        continue;
                    }
                }
                // Details are parsed from the outer message but keyed by the inner session id; a
                // session id of 0 or less keeps the detail out of the list.
                PublicDetail publicDetail = InfoParser.parsePublic(cinMessage, false);
                publicDetail.id = sessionId;
                if (publicDetail.getId() > 0L) {
                    entityDetails.add(publicDetail);
                }
                // Read before parsing so that a failed parse can still report which sequence
                // broke.
                long seq = msgMessage.getInt64Header((byte) 21, 0L);
                try {
                    MsgParser.parse(msgMessage, this);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    if(e instanceof CinException){
                        if(CheckCode.DECODE_FAILED == ((CinException) e).getCode()){    //校验失败的序列不清除
                            // The long is boxed, so List.remove(Object) removes the first equal
                            // value, not an index: with [5, 7] and curClrSeq 7 the list becomes
                            // [5], leaving that body uncleared on the server.
                            clrSeqList.remove(curClrSeq);
                        }
                        sb.append("【消息校验失败】");
                    } else {
                        sb.append("【消息解析失败】");
                    }
                    sb.append("订阅号离线消息解析异常！");
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content(sb.toString()).stack(e));
                    // Error sequences are recorded only when positive; a missing seq header yields
                    // 0 and is only logged.
                    if(seq > 0){
                        errSeqList.add(seq);
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                                .content("订阅号离线消息seq错误，seq=" + seq));
                    }
                }
            }

            // Every body adds a clear sequence, so this list is empty only when decode failures
            // removed all of them; then recalls and unfollows are dropped too and empty is
            // reported.
            if(clrSeqList.isEmpty()){
                onGetMsgEmpty();
            }else{
                // Callback order is fixed: details, then messages with isLast, then recalls, then
                // unfollows.
                onSesInfo(entityDetails);
                onGetMsgOk(isLast, msgIdMap, msgList, clrSeqList, errSeqList);
                onUndoMsg(undoMsgs);
                onUnFollow(unFollowIds);

            }
        }

        @Override
        public void onRespNotOk(byte code, CinResponse response) {
            onGetMsgFailed(code);
        }

        @Override
        public void onMsg(Msg msg) {
            // Called by MsgParser for each parsed message; a repeated msg.id overwrites its
            // earlier clear sequence in the map but is appended to the list again.
            msgList.add(msg);
            msgIdMap.put(msg.id, curClrSeq);
        }
    }

    /**
     * Sends the clear request built from lists such as those delivered to onGetMsgOk; the lists
     * are stored by reference and read only when createRequest runs.
     */
    public class ClearMsgBroker extends ZHBroker {

        private long userId;
        private List<Long> clrSeqList;
        private List<Long> errSeqList;

        public ClearMsgBroker(long userId, List<Long> clrSeqList, List<Long> errSeqList) {
            this.userId = userId;
            this.clrSeqList = clrSeqList;
            this.errSeqList = errSeqList;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 31);
            // Same command and identity headers as the fetch request, with header 13 set to 4
            // instead of 3.
            request.addHeader(new CinHeader((byte) 13, (byte) 4));
            request.addHeader(new CinHeader((byte) 1, userId));
            request.addHeader(new CinHeader((byte) 2, userId));
            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                request.addHeader(new CinHeader((byte) 10, DeviceUtil.DeviceType.DEVICE_TYPE_ANDROID.value()));
            } else {
                DeviceUtil.DeviceType deviceType = DeviceUtil.getDeviceType(ZHClientBlack.getAppContext());
                request.addHeader(new CinHeader((byte) 10, deviceType.value()));
            }

            // Adds one header 19 per clear sequence and one header 24 per error sequence, in list
            // order; empty lists add no headers, and a null element fails on unboxing.
            for (Long clrSeq:clrSeqList) {
                request.addHeader(new CinHeader((byte) 19, clrSeq.longValue()));
            }
            for (Long errSeq:errSeqList) {
                request.addHeader(new CinHeader((byte) 24, errSeq.longValue()));
            }
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            onClearMsgOk();
        }

        @Override
        public void onRespNotOk(byte code, CinResponse response) {
            onClearMsgFailed(code);
        }
    }


}
