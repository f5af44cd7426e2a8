/*
 * Fetches subscription-account offline notifications and later asks the server to clear the ones
 * read, reporting results through abstract callbacks that a subclass supplies. GetMsgBroker sends
 * command 86 with header 13 set to 5, splits each response body into an outer and inner message,
 * parses every non-null inner message, and gathers clear and error sequence lists. ClearMsgBroker
 * then sends those lists back with header 13 set to 6. No packet type is inspected, so there are
 * no recall or unfollow callbacks.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取订阅号离线通知消息
 */
public abstract class GetPublicNotifyBroker {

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
     * Receives account details from bodies whose inner session id is positive, just before
     * onGetMsgOk for the same response.
     */
    public abstract void onSesInfo(List<IEntityDetail> list);


    /**
     * msgIdMap and msgList live in fields, so a broker instance that handles more than one
     * response keeps adding to them.
     */
    public class GetMsgBroker extends ZHBroker implements MsgParser.MsgHandler{

        private long userId;
        private Map<String, Long> msgIdMap = new HashMap<>();   //key:msgId ; v: clrSeq
        private List<Msg> msgList = new ArrayList<>();

        /**
         * Holds the current body's clear sequence so that onMsg can tag the messages parsed from
         * that body.
         */
        private long curClrSeq;

        public GetMsgBroker(long userId) {
            this.userId = userId;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 86);
            request.addHeader(new CinHeader((byte) 13, (byte) 5));
            request.addHeader(new CinHeader((byte) 1, userId));
            request.addHeader(new CinHeader((byte) 2, userId));
            // With isCmbMobile set the device header is always Android; otherwise the detected
            // device type is sent.
            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                request.addHeader(new CinHeader((byte) 10, DeviceUtil.DeviceType.DEVICE_TYPE_ANDROID.value()));
            } else {
                DeviceUtil.DeviceType deviceType = DeviceUtil.getDeviceType(ZHClientBlack.getAppContext());
                request.addHeader(new CinHeader((byte) 10, deviceType.value()));
            }

            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            // No bodies means nothing to fetch, so empty is reported and isLast is never read.
            if(response.getBodys().isEmpty()){
                onGetMsgEmpty();
                return;
            }

            boolean isLast = response.getLong((byte) 22) == 1;

            List<Long> errSeqList = new ArrayList<>();
            List<Long> clrSeqList = new ArrayList<>();
            List<IEntityDetail> entityDetails = new ArrayList<>();

            for (CinBody body : response.getBodys()) {
                CinMessage cinMessage = CinHelper.parseMsgFromBody(body);
                // A value of zero or less, as when header 22 is absent, is logged yet still queued
                // for clearing.
                curClrSeq = cinMessage.getInt64Header((byte) 22, 0L);
                if(curClrSeq <= 0){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("订阅号离线通知消息清除序列错误，clrSeq=" + curClrSeq));
                }
                // Queued before the null check, so a body whose inner message cannot be parsed is
                // still cleared.
                clrSeqList.add(curClrSeq);
                CinMessage msgMessage = CinHelper.parseMsgFromBody(cinMessage.getBody());
                if (msgMessage == null) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("订阅号离线通知消息CinMessage为空！"));
                    continue;
                }

                long sessionId = msgMessage.getInt64Header((byte) 1, 0L);
                // The detail comes from the outer message but takes its id from the inner session
                // id; a session id of 0 or less keeps it out of the list.
                PublicDetail publicDetail = InfoParser.parsePublic(cinMessage, false);
                publicDetail.id = sessionId;
                if (publicDetail.getId() > 0L) {
                    entityDetails.add(publicDetail);
                }
                // Read before parsing so that a failure can be reported against this sequence.
                long seq = msgMessage.getInt64Header((byte) 21, 0L);
                try {
                    MsgParser.parse(msgMessage, this);
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    if(e instanceof CinException){
                        if(CheckCode.DECODE_FAILED == ((CinException) e).getCode()){    //校验失败的序列不清除
                            // Boxed to Long, so remove(Object) drops the first equal value, not an
                            // index: with [3, 9] and curClrSeq 9 the list becomes [3], and that
                            // body stays on the server.
                            clrSeqList.remove(curClrSeq);
                        }
                        sb.append("【消息校验失败】");
                    } else {
                        sb.append("【消息解析失败】");
                    }
                    sb.append("订阅号离线通知消息解析异常！");
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content(sb.toString()).stack(e));
                    // Only a positive seq goes into the error list; a 0 from a missing header is
                    // just logged.
                    if(seq > 0){
                        errSeqList.add(seq);
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                                .content("订阅号离线通知消息seq错误，seq=" + seq));
                    }
                }
            }

            // Each body adds a clear sequence, so an empty list here means decode failures removed
            // every one, and the response is reported as empty.
            if(clrSeqList.isEmpty()){
                onGetMsgEmpty();
            }else{
                onSesInfo(entityDetails);
                onGetMsgOk(isLast, msgIdMap, msgList, clrSeqList, errSeqList);

            }
        }

        @Override
        public void onRespNotOk(byte code, CinResponse response) {
            onGetMsgFailed(code);
        }

        @Override
        public void onMsg(Msg msg) {
            msgList.add(msg);
            // A duplicate msg.id replaces its earlier clear sequence in the map, while the list
            // keeps both entries.
            msgIdMap.put(msg.id, curClrSeq);
        }
    }

    /**
     * The lists are kept by reference and read only when createRequest runs, so changes made to
     * them before then are sent.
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
            CinRequest request = new CinRequest((byte) 86);
            request.addHeader(new CinHeader((byte) 13, (byte) 6));
            request.addHeader(new CinHeader((byte) 1, userId));
            request.addHeader(new CinHeader((byte) 2, userId));
            if (ZHClientBlack.config().functionProfile.isCmbMobile) {
                request.addHeader(new CinHeader((byte) 10, DeviceUtil.DeviceType.DEVICE_TYPE_ANDROID.value()));
            } else {
                DeviceUtil.DeviceType deviceType = DeviceUtil.getDeviceType(ZHClientBlack.getAppContext());
                request.addHeader(new CinHeader((byte) 10, deviceType.value()));
            }

            // Adds one header 19 per clear sequence and one header 24 per error sequence, in list
            // order; empty lists add no headers.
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
