/*
 * Handles command (signal) messages for the IM layer: as an ISignalHandler it receives them online
 * and offline, it sends them through MsgWorker, and it keeps a copy of each sent or
 * online-received one in command_message_tb via CmdMsgDAO. Received signal content is rewrapped as
 * a message-package CmdMsg and published on the GodsEye bus, one at a time online and as a list
 * event offline. insertOrUpdateCallHistoryMsg separately normalises a call-history message before
 * saving it through ChatMsgService. Construction is routed through ZHAspect, whose around advice
 * runs initAroundBody to register the instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.cmdmsg;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.ICmdMsg;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.ICallHistoryPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.CmdMsgService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ISignalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.MessageParser;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgWorker;
import com.meltara.zh.sdk.im.logic.black.service.message.OfflineCmdMsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.SignalPayload;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.SignalDetail;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.meltara.zhaohu.godseye.GodsEye;

@ZHService
public class CmdMsgServiceImpl implements CmdMsgService, ISignalHandler {

    /**
     * Static join point describing this class's constructor; the static initialiser fills it once
     * before any instance exists, because the constructor passes it to Factory.makeJP.
     */
    private static JoinPoint.StaticPart INIT_STATIC_PART;

    static {
        prepareStaticParts();
    }

    private static void prepareStaticParts() {
        Factory factory = new Factory("CmdMsgServiceImpl.java", CmdMsgServiceImpl.class);
        INIT_STATIC_PART = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.cmdmsg.CmdMsgServiceImpl", "",
                        "", ""), 49);
    }

    /**
     * Builds a join point for this construction and hands ZHAspect a closure holding this instance
     * and that join point; registration happens only if the aspect's around advice runs the
     * closure, which calls initAroundBody.
     */
    public CmdMsgServiceImpl() {
        try {
            JoinPoint joinPoint = Factory.makeJP(INIT_STATIC_PART, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] closureState = {this, joinPoint};
            // 构造过程交由ZHAspect环绕执行
            aspect.aroundInitService(new InitAroundClosure(closureState).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any Throwable from the advice, checked ones included, leaves the constructor without
            // being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Constructor body as run by the advice: registers this instance with ServiceRouter under the
     * ISignalHandler type.
     */
    static final void initAroundBody(CmdMsgServiceImpl service, JoinPoint joinPoint) {
        ServiceRouter.registerHandler(ISignalHandler.class, service);
    }


    /**
     * Path for one incoming signal message: parse, store, log a business event, then publish the
     * signal content. A failed store does not stop publishing. Logging uses subType 01 when online
     * and 02 otherwise, with result 1 for a stored row and 0|4 for anything else.
     */
    private void newCommandComeIn(Msg msg, boolean onLine) {

        ZHMessage receivedMessage = MessageParser.parseReceived(msg);
        // convertMessage casts the payload to SignalPayload, so the parsed payload must be null or
        // a SignalPayload for this line not to throw.
        long insertId = CmdMsgDAO.insertCommandMsg(convertMessage(receivedMessage));

        if (insertId > 0) {
            Log.i("video_chat------->", "new command : save to sql succeed");
            if (onLine) {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(receivedMessage.getId()).param(MsgLogUtil.getMessageParams(receivedMessage)).result("1"));
            } else {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("02").target(receivedMessage.getId()).param(MsgLogUtil.getMessageParams(receivedMessage)).result("1"));
            }
        } else {
            if (onLine) {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(receivedMessage.getId()).param(MsgLogUtil.getMessageParams(receivedMessage)).result("0|4"));
            } else {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("02").target(receivedMessage.getId()).param(MsgLogUtil.getMessageParams(receivedMessage)).result("0|4"));
            }
        }
        // instanceof already rejects null, so only messages with a SignalDetail are published;
        // others are stored and logged but not published.
        if (msg.getDetail() != null && msg.getDetail() instanceof SignalDetail) {
            SignalDetail signalDetail = (SignalDetail) msg.getDetail();
            // Same-named class from the message package, not the stored CmdMsg of this package; it
            // carries target, content, server time and local sequence to subscribers.
            com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg cmdMsg = new com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg();
            cmdMsg.setTargetId(msg.targetId);
            cmdMsg.setStrContent(signalDetail.content);
            cmdMsg.setmServerSendTime(receivedMessage.getTime());//服务端时间
            cmdMsg.setmLocalSequence(receivedMessage.getLocalSequence());//本地序号
            GodsEye.global().publish(GodsEye.possessOn(cmdMsg));
            if (onLine) {
                MsgLogUtil.createP2pVideoChat(BusinessEvent.MEETING_P2P_VIDEO_CHAT, "" + msg.getDetail().getType(), "", "", "", "", "", signalDetail.content, "24");
            } else {
                MsgLogUtil.createP2pVideoChat(BusinessEvent.MEETING_P2P_VIDEO_CHAT, "" + msg.getDetail().getType(), "", "", "", "", "", signalDetail.content, "25");
            }
        }
    }

    /**
     * Parses str as a decimal long; any failure, null included, yields 0, so "305" gives 305 and
     * "abc" gives 0. The only caller passes 0 as the default.
     */
    private long longValueFromString(String str, long defaultValue) {
        long ret = defaultValue;
        try {
            ret = Long.valueOf(str);
        } catch (Exception e) {
            ret = 0;
        }
        return ret;

    }


    /**
     * Rewrites a call-history message in place from its payload, saves it with
     * insertOrReplaceMessage and publishes a MsgReceiveEvent on success. Returns a result holding
     * -1 when the group ID cannot be used or the save fails, and a result holding null otherwise.
     * A message without a call-history payload skips every rewrite and only gets its sequence set
     * from its time.
     */
    @Override
    public ZHResult<Integer> insertOrUpdateCallHistoryMsg(ZHMessage msg) {
        IMsgPayload payload = msg.getPayload();
        if (payload != null && payload instanceof ICallHistoryPayload) {
            ICallHistoryPayload callHistoryPayload = (ICallHistoryPayload) payload;
            // A positive server send time replaces time and sequence, and the payload's local
            // sequence replaces the local one; with 0 or less the message keeps its own values.
            if (callHistoryPayload.getServerSendCmdTime() > 0) {
                msg.setTime(callHistoryPayload.getServerSendCmdTime());
                msg.setLocalSequence(callHistoryPayload.getLocalSequcence());
                msg.setSequence(callHistoryPayload.getServerSendCmdTime());
                Log.i("[video_chat]", "getServerSendCmdTime = " + callHistoryPayload.getServerSendCmdTime()
                        + ", getLocalSequcence" + callHistoryPayload.getLocalSequcence());
            }
            if (!TextUtils.isEmpty(callHistoryPayload.getGroupId())) {
                // The original IDs are read before the target is replaced by the group ID, so the
                // left-side case can still name the original target as sender.
                long targetId = msg.getTargetId();
                long senderId = msg.getSenderId();

                long groupTargetId = longValueFromString(callHistoryPayload.getGroupId(), 0);
                // A parse failure and a group ID of "0" both give 0 and end the call before
                // anything is saved.
                if (groupTargetId == 0) {
                    return new ZHResult<>(-1);
                } else {
                    msg.setTargetId(groupTargetId);
                }

                // Left side marks an incoming entry. For example, group "1001" with target 42 and
                // sender 7 becomes target 1001 and sender 42, with direction RECEIVE; otherwise
                // the sender stays 7 and the direction is SEND.
                if (callHistoryPayload.isbShowOnLeftSide()) {
                    msg.setDirection(MsgDirection.RECEIVE);
                    msg.setSenderId(targetId);
                } else {
                    msg.setDirection(MsgDirection.SEND);
                    msg.setSenderId(senderId);
                }
            } else {
                // One-to-one incoming entry: sender and target both become the peer, so sender 7
                // to target 42 becomes sender 42 and target 42; outgoing entries keep their IDs.
                if (callHistoryPayload.isbShowOnLeftSide()) {
                    msg.setDirection(MsgDirection.RECEIVE);
                    long targetId = msg.getTargetId();
                    long senderId = msg.getSenderId();
                    msg.setSenderId(targetId);
                    msg.setTargetId(targetId);
                } else {
                    msg.setDirection(MsgDirection.SEND);
                }
            }

            if (callHistoryPayload.isUnread()) {
                msg.setStatus(MsgStatus.UNREAD);
            } else {
                msg.setStatus(MsgStatus.READ);
            }

            // The meeting ID is applied after the call-history ID, so when both are present the
            // meeting ID wins.
            if (!TextUtils.isEmpty(callHistoryPayload.getStrCallHistoryMessageId())) {
                msg.setId(callHistoryPayload.getStrCallHistoryMessageId());
            }

            if (!TextUtils.isEmpty(callHistoryPayload.getMeetingId())) {
                msg.setId(callHistoryPayload.getMeetingId());
            }
        }
        // Runs for every message and after the server-time step, so the sequence always ends equal
        // to the final time.
        msg.setSequence(msg.getTime());
        ZHResult<Void> result = ZHClientBlack.service(ChatMsgService.class).insertOrReplaceMessage(msg);
        // Subscribers are told only after a successful save, and the event carries the rewritten
        // target ID.
        if (result.isSuc()) {
            MsgReceiveEvent event = new MsgReceiveEvent();
            event.setTargetId(msg.getTargetId());
            event.setMsg(msg, false);
            GodsEye.global().publish(GodsEye.possessOn(event));
        }
        if (!result.isSuc()) {
            return new ZHResult<>(-1);
        }
        return new ZHResult<>(null);
    }

    /**
     * Starts the send, logs signal payloads, then stores a record whatever the send outcome. The
     * record is built after sendCommandMsgEntity returns, so its status is whatever the message
     * holds at that moment. An insert result of 0 or less is not reported.
     */
    @Override
    public void sendCmdMsg(final ZHMessage message, final ResultCallback<Void> callback) {
        sendCommandMsgEntity(message, callback);
        if (message.getPayload()!=null && message.getPayload() instanceof SignalPayload){
            SignalPayload signalPayload=(SignalPayload)message.getPayload();
            MsgLogUtil.createP2pVideoChat(BusinessEvent.MEETING_P2P_VIDEO_CHAT, "" + message.getPayload().getType(), "", "", "", "", "", signalPayload.getContent(), "26");
        }
        CmdMsg record = convertMessage(message);
        long insertId = CmdMsgDAO.insertCommandMsg(record);
        if (insertId > 0) {
            Log.i("video_chat------->", "sendCommandMsg : save to sql succeed");

        }
    }


    /**
     * Sends the formatted message without storing it. On the outcome it sets SUCCESS or FAILED on
     * the message, then forwards to the callback, which may be null.
     */
    private void sendCommandMsgEntity(final ZHMessage message, final ResultCallback<Void> callback) {
        MsgWorker.sendMsgOnly(MessageParser.format(message), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.d("shanchuan", "shangchuan chenggong:" + message.getPayload().getType());
                message.setStatus(MsgStatus.SUCCESS);
                {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFailed(int code, String message1) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("" + ",msgId:" + message.getId() + ",targetID:" + message.getTargetId()));
                message.setStatus(MsgStatus.FAILED);
                if (callback != null) {
                    callback.onFailed(code, message1);
                }
            }
        });
    }

    /**
     * Maps a ZHMessage to the table record, copying ID, direction, sender, target, status, both
     * sequences and the signal content; type, source and time stay 0. A payload of any class other
     * than SignalPayload makes the cast throw ClassCastException.
     */
    private CmdMsg convertMessage(ZHMessage msg) {
        // 数据库对应的实体类
        CmdMsg record = new CmdMsg();
        record.setMessageId(msg.getId());
        record.setDirection(msg.getDirection().getValue());
        record.setSenderUserId(msg.getSenderId());
        record.setTo(msg.getTargetId());
        record.setMsgStatus(msg.getStatus().getValue());
        record.setSequence(msg.getSequence());
        record.setLocalSequence(msg.getLocalSequence());
        SignalPayload content = (SignalPayload) msg.getPayload();
        if (content != null) {
            record.setContent(content.getContent());
        }

        return record;
    }

    /**
     * Stores and publishes the message, then always reports it as handled.
     */
    @Override
    public boolean onMsgOnline(Msg message) {
        newCommandComeIn(message, true);
        return true;
    }

    /**
     * Offline batch: nothing is stored. The converted signal messages go out in one
     * OfflineCmdMsgReceiveEvent together with the hasMore flag, and null is returned in place of a
     * list.
     */
    @Override
    public List<String> onMsgOffline(boolean hasMore, List<Msg> messageList) {

        OfflineCmdMsgReceiveEvent event = new OfflineCmdMsgReceiveEvent();
        event.setHasNext(hasMore);
        event.setMsgList(handleCmdOfflineMsg(messageList));
        GodsEye.global().publish(GodsEye.possessOn(event));
        ZLog.I("RTC_LOG", "onMsgOffline publish");
        return null;
    }

    /**
     * Null input gives an empty list; messages whose detail is not a SignalDetail are skipped, so
     * the result can be shorter than the input.
     */
    private List<ICmdMsg> handleCmdOfflineMsg(List<Msg> messageList) {
        List<ICmdMsg> iCmdMsgs = new ArrayList<>();
        if (messageList != null) {
            for (Msg message : messageList) {

                ZHMessage receivedMessage = MessageParser.parseReceived(message);

                if (message.getDetail() != null && message.getDetail() instanceof SignalDetail) {
                    SignalDetail signalDetail = (SignalDetail) message.getDetail();
                    com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg cmdMsg = new com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg();
                    cmdMsg.setTargetId(message.targetId);
                    cmdMsg.setStrContent(signalDetail.content);
                    cmdMsg.setmServerSendTime(receivedMessage.getTime());//服务端时间
                    cmdMsg.setmLocalSequence(receivedMessage.getLocalSequence());//本地序号
                    iCmdMsgs.add(cmdMsg);
                }
            }
        }
        return iCmdMsgs;
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable, checked or not, is
        // rethrown unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
