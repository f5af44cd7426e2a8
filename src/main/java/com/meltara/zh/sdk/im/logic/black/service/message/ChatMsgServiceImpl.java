package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.SystemClock;
import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.gson.GSON;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.ReceiptContent;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.InnerNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.system.SystemServiceImpl;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    private static final String TAG = ChatMsgServiceImpl.class.getSimpleName();

    private static final int FILE_ID_NULL = 1;

    private static final int ALREADY_GOT_FILE = 2;

    private static final int FILE_NOT_EXIST = 3;

    private static final int CHECK_ATTACHMENT_FAILED = 4;

    private static final int SRC_IS_NULL = 5;

    private static final int CREATE_THUMB_FAILED = 6;

    private static final int CREATE_FILE_FAILED = 7;

    private static final int CREATE_ORIGIN_FAILED = 8;

    private static final int HANDLE_ATTACHMENT_FAILED = 9;

    private static final int ATTACHMENT_IS_NULL = 10;

    private static final int ASSEMBLE_ATTACHMENT_FAILED = 11;

    private HashMap<String, File> fileCache;

    /**
     * Registers this instance as the chat message handler and subscribes it to group notify and
     * friend apply events. Each new instance registers again, so only one should be created.
     */
    public ChatMsgServiceImpl() {
        fileCache = new HashMap<>();
        ServiceRouter.registerHandler(IChatMsgHandler.class, this);
        GodsEye.global().watch(GodsEye.focusOn(InnerNotifyEvent.class))
                .assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(FriendApplyEvent.class))
                .assignTo(this);
    }

    @ActionToken(action = "*")
    void onGroupNotify(InnerNotifyEvent event) {
        // Group notice changes and members quitting or being kicked produce no local message.
        if (event.getNotifyType() == NotifyTypeDef.GROUP_NOTICE_CHANGE || event.getNotifyType() == NotifyTypeDef.GROUP_BUDDY_QUIT || event.getNotifyType() == NotifyTypeDef.GROUP_BUDDY_KICKED) {
            return;
        }
        // Local messages get a fresh hex UUID as their id and sequence 0, so they never collide
        // with server ids.
        ZHMessage msg = new ZHMessage(CinHelper.getHexUUID());
        msg.setSenderId(event.getGroupId());
        msg.setTargetId(event.getGroupId());
        msg.setDirection(MsgDirection.RECEIVE);
        msg.setStatus(MsgStatus.READ);
        msg.setSequence(0);
        // Time falls back in order: event time if positive, then server time, then the device
        // clock.
        long notifyTime = event.getNotifyTime();
        if (notifyTime <= 0) {
            ZHResult<Long> serverTimeResult = ZHClientBlack.service(SystemService.class).getSeverTime();
            if (serverTimeResult.isSuc()) {
                msg.setTime(serverTimeResult.result());
            } else {
                msg.setTime(System.currentTimeMillis());
            }
        } else {
            msg.setTime(notifyTime);
        }
        InnerNotifyPayload payload = new InnerNotifyPayload();
        payload.setContent(event.getMsgContent());
        payload.setNotifyType(event.getNotifyType());
        msg.setPayload(payload);
        // Subscribers are notified only after the message is stored, so listeners can always read
        // it back.
        ZHResult<Void> result = insertOrReplaceMessage(msg);
        if (result.isSuc()) {
            //发布事件
            MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
            msgReceiveEvent.setTargetId(msg.getTargetId());
            msgReceiveEvent.setMsg(msg, false);
            GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
        }
    }

    @ActionToken(action = "*")
    void onFriendApply(FriendApplyEvent event) {
        // Only accepted applications create a local message; any other event type is ignored.
        if (event.type() == IFriendApplyEvent.EventType.AGREE) {
            // The summary becomes the text payload, so an empty summary aborts before anything is
            // stored.
            if (TextUtils.isEmpty(event.info().summary())) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                        .content("申请通过后构造本地消息时无最新摘要消息"));
                return;
            }
            ZHMessage msg = new ZHMessage(CinHelper.getHexUUID());
            // A received application is shown as an unread incoming message from the peer. An
            // application this user sent is shown as a successfully sent message from the login
            // user.
            if (event.info().direction() == ApplyDirection.RECEIVE) {
                msg.setSenderId(event.info().targetId());
                msg.setTargetId(event.info().targetId());
                msg.setDirection(MsgDirection.RECEIVE);
                msg.setStatus(MsgStatus.UNREAD);
            } else {
                ZHResult<ZHUser> loginUserResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                if (!loginUserResult.isSuc()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                            .content("申请通过后构造本地消息时无登录用户"));
                    return;
                }
                msg.setSenderId(loginUserResult.result().getId());
                msg.setTargetId(event.info().targetId());
                msg.setDirection(MsgDirection.SEND);
                msg.setStatus(MsgStatus.SUCCESS);
            }
            msg.setSequence(0);
            // Same time fallback as group notifies: update time, then server time, then the device
            // clock.
            long updateTime = event.info().updateTime();
            if (updateTime <= 0) {
                ZHResult<Long> serverTimeResult = ZHClientBlack.service(SystemService.class).getSeverTime();
                if (serverTimeResult.isSuc()) {
                    msg.setTime(serverTimeResult.result());
                } else {
                    msg.setTime(System.currentTimeMillis());
                }
            } else {
                msg.setTime(updateTime);
            }
            TextPayload payload = new TextPayload();
            payload.setContent(event.info().summary());
            msg.setPayload(payload);
            ZHResult<Void> result = insertOrReplaceMessage(msg);
            if (result.isSuc()) {
                //发布事件
                MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
                msgReceiveEvent.setTargetId(msg.getTargetId());
                msgReceiveEvent.setMsg(msg, false);
                GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
            }
        }
    }

    @Override
    public void fetchMsgHistory(final long peerId, long msgSeq, int pageCount, final ResultCallback<Long> callback) {
        ZHResult<ZHUser> userResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (!userResult.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                    .content("获取历史消息用户未登录"));
            // The callback may be null. Without a login user the request fails with 201045 and
            // nothing is fetched.
            if (callback != null) {
                callback.onFailed(201045, "用户未登录");
            }
            return;
        }
        long selfId = userResult.result().getId();
        // Uses the login user's id as self. The wrapper only forwards the result and tolerates a
        // null callback.
        MsgWorker.fetchHistoryMsg(peerId, selfId, msgSeq, pageCount, new ResultCallback<Long>() {
            @Override
            public void onSuccess(Long res) {
                if (null != callback) {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (null != callback) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public boolean onMsgOnline(Msg imMsg) {
        boolean result = false;
        BusinessLog log = new BusinessLog();
        // 更新时间管理器。
        if (imMsg.dateTime > 0) {
            SystemServiceImpl.openingServerTime = imMsg.dateTime;
            SystemServiceImpl.openingMachineTime = SystemClock.elapsedRealtime();
        }
        ZHMessage msg = MessageParser.parseReceived(imMsg);
        // Sync receipts are consumed here and never stored. They still count as handled, so true
        // is returned.
        if (updateReceipt(msg, null)) {
            return true;
        }
        // 消息解析
        List<AttachmentInfo> attachInfoList = assembleReceivedMsg(msg);
        // A null list means attachment parsing failed. The message is then neither stored nor
        // published, and false is returned.
        if (attachInfoList == null) {
            log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                    .params(MsgLogUtil.getMessageParams(msg)).result("0").err("在线接收消息解析附件信息失败").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE).content("在线接收消息解析附件信息失败"));
            result = false;
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                    .param(MsgLogUtil.getMessageParams(msg)).result("0|5"));
        } else {
            // 消息入库
            ZHResult<Void> insertResult = insertOrReplaceMessage(msg);
            // Attachments are downloaded and the event published only after a successful insert,
            // so the later update has a row to change.
            if (insertResult.isSuc()) {
                result = true;
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg)).result("1"));
                // 下载附件并更新数据库
                publishAndDownload(msg, attachInfoList);
                log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg)).result("1").write();
            } else {
                result = false;
                log.eventId(BusinessEvent.MSG).subType("10").target(msg.getId())
                        .params(MsgLogUtil.getMessageParams(msg)).result("0").err("插入消息异常").write();
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg)).result("0|4"));
            }
        }
        return result;
    }

    /**
     * Returns false only for custom payloads (type 272) with subtype 11 or 13. Every other message
     * is saved.
     */
    private boolean needSaveToDB(ZHMessage msg) {
        boolean result = true;
        if (msg.getPayload().getType() == 272) {
            int subType = ((ICustomPayload) msg.getPayload()).getSubType();
            switch (subType) {
                case 11:
                case 13:
                    result = false;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 更新消息已读状态
     * @param result 如果是离线消息，放入集合里，方便后面筛选是否有已经读取过的回执
     * @return 返回是否有回执，存在则不用继续入库了
     */
    private boolean updateReceipt(ZHMessage msg, List<ZHMessage> result) {
        if (msg.getPayload().getType() == 272) {
            CustomPayload customPayload = (CustomPayload) msg.getPayload();
            switch (customPayload.getSubType()) {
                case 6:
                    // Every subtype 6 message is collected, even one that later returns false. A
                    // later sync receipt in the same batch can then find it before it is stored.
                    if (result != null) {
                        result.add(msg);
                    }
                    ReceiptContent receiptContent = GSON.fromJson(customPayload.getContent(), ReceiptContent.class);
                    // Unparsable or non-sync receipts return false and are stored like ordinary
                    // messages.
                    if (receiptContent == null) {
                        return false;
                    }
                    if (!receiptContent.isSync()) {
                        return false;
                    }
                    // A received sync receipt is dropped with no further effect.
                    if (msg.getDirection() == MsgDirection.RECEIVE) {
                        return true;
                    }
                    //更改和发送人会话聊天框的已读
                    String msgId = receiptContent.getMsgid();
                    // Looks up the acknowledged message in this conversation by the id carried in
                    // the receipt.
                    ZHResult<ZHMessage> queryResult = queryMessageById(msg.getTargetId(), msgId);
                    if (queryResult.isSuc()) {
                        ZHMessage target = queryResult.result();
                        ReceiptContent content = GSON.fromJson(((CustomPayload) target.getPayload()).getContent(), ReceiptContent.class);
                        // Marks the stored message as acknowledged and rewrites it. It is still
                        // published even if the update fails.
                        content.setIsfeedback("true");
                        ((CustomPayload) target.getPayload()).setContent(GSON.toJson(content));
                        ZHResult<Void> updateResult = insertOrReplaceMessage(target);
                        if (!updateResult.isSuc()) {
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                                    .content("回执同步消息更新失败：msgId:" + msgId + ",peerId:" + msg.getTargetId()));
                        }
                        GodsEye.global().publish(GodsEye.possessOn(target));
                    } else {
                        // If the message is not in the database yet, the copy from the same batch
                        // is marked instead. That copy is the same object that goes into the batch
                        // insert later, so the mark is stored with it. An online receipt, where
                        // the list is null, changes nothing here.
                        if (result != null) {
                            for (ZHMessage re : result) {
                                if (re.getId().equals(msgId)) {
                                    ReceiptContent content = GSON.fromJson(((CustomPayload) re.getPayload()).getContent(), ReceiptContent.class);
                                    content.setIsfeedback("true");
                                    ((CustomPayload) re.getPayload()).setContent(GSON.toJson(content));
                                }
                            }
                        }
                    }
                    // Sync receipts always return true, whether or not a target was found.
                    return true;
            }
        }
        return false;
    }

    @Override
    public List<String> onMsgHistory(List<Msg> imMsgList) {
        return onHandleOfflineKindMsg(true, imMsgList);
    }

    @Override
    public List<String> onMsgOffline(boolean hasMore, List<Msg> imMsgList) {
        return onHandleOfflineKindMsg(false, imMsgList);
    }

    /**
     * 处理离线消息与历史消息对外
     *
     * @param history   是否是历史消息
     * @param imMsgList 消息
     * @return 插入失败的消息msgId
     */
    private List<String> onHandleOfflineKindMsg(boolean history, List<Msg> imMsgList) {
        // 先插入，后通知

        // 消息解析
        int pos;
        String tag;
        boolean isReadMsg = false;
        // The branch is chosen from the first message's isHistory flag, not from the history
        // argument. An empty list takes the offline branch. pos is passed unchanged to
        // insertBatchMsg and tag is used as the log subtype.
        if (imMsgList.size() > 0 && imMsgList.get(0).isHistory) {
            pos = 4;
            tag = "04";
            isReadMsg = true;
        } else {
            pos = 5;
            tag = "02";
        }
        List<String> success = new ArrayList<>();
        //最终的消息 key:peerId
        HashMap<Long, List<ZHMessage>> msgHashMap = new HashMap<>();
        ArrayList<ZHMessage> receipts = new ArrayList<>();
        for (Msg imMsg : imMsgList) {
            ZHMessage punishMsg = MessageParser.parseReceived(imMsg);
            // Receipts are handled before grouping, so a receipt can only mark a message that
            // appeared earlier in this list.
            if (updateReceipt(punishMsg, receipts)) {
                continue;
            }
            List<AttachmentInfo> attachInfoList = assembleReceivedMsg(punishMsg);
            if (attachInfoList == null) {
                if (isReadMsg) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_HISTORY_MESSAGE)
                            .content("接收历史消息解析附件信息失败"));
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG)
                            .content("离线接收消息解析附件信息失败"));
                }
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(punishMsg.getId())
                        .param(MsgLogUtil.getMessageParams(punishMsg)).result("0|5"));
                continue;
            }

            long peerId = punishMsg.getTargetId();
            // History messages are stored as read, so they do not add to unread counts.
            if (isReadMsg && punishMsg.getStatus() == MsgStatus.UNREAD) {
                punishMsg.setStatus(MsgStatus.READ);
            }
            if (msgHashMap.get(peerId) == null) {
                msgHashMap.put(peerId, new ArrayList<ZHMessage>());
            }
            msgHashMap.get(peerId).add(punishMsg);
        }
        // All messages are inserted in one batch before any event is published.
        ZHResult<List<ZHMessage>> insertResult = insertBatchMsg(msgHashMap, pos);
        if (insertResult.isSuc()) {
            // The ids returned by insertBatchMsg are treated as failed inserts. They go into the
            // returned list, are logged as failures and are left out of the events.
            List<ZHMessage> mResult = insertResult.result();
            for (ZHMessage message : mResult) {
                success.add(message.getId());
            }
            HashMap<Long, List<ZHMessage>> msgReceiveHashMap = new HashMap<>();
            Set<Long> msgHashMapKeySet = msgHashMap.keySet();
            for (Long key : msgHashMapKeySet) {
                List<ZHMessage> sub = msgHashMap.get(key);
                for (ZHMessage message : sub) {
                    if (success.contains(message.getId())) {
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                                .param(MsgLogUtil.getMessageParams(message)).result("0|4"));
                    } else {
                        if (msgReceiveHashMap.get(key) == null) {
                            msgReceiveHashMap.put(key, new ArrayList<ZHMessage>());
                        }
                        msgReceiveHashMap.get(key).add(message);
                        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                                .param(MsgLogUtil.getMessageParams(message)).result("1"));
                    }
                }
            }
            // One event is published per peer, carrying only that peer's messages that did not
            // fail.
            Set<Long> msgReceiveHashMapKeySet = msgReceiveHashMap.keySet();
            for (Long key : msgReceiveHashMapKeySet) {
                MsgReceiveEvent msgReceiveEvent = new MsgReceiveEvent();
                msgReceiveEvent.setTargetId(key);
                msgReceiveEvent.setMsgList(msgReceiveHashMap.get(key), true);
                if (history) {
                    msgReceiveEvent.setHistory(true);
                }
                GodsEye.global().publish(GodsEye.possessOn(msgReceiveEvent));
            }
        } else {
            // If the whole batch fails, every message id is returned as failed and no event is
            // published.
            Set<Long> msgHashMapKeySet = msgHashMap.keySet();
            for (Long key : msgHashMapKeySet) {
                List<ZHMessage> sub = msgHashMap.get(key);
                for (ZHMessage message : sub) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType(tag).target(message.getId())
                            .param(MsgLogUtil.getMessageParams(message)).result("0|4"));
                    success.add(message.getId());
                }
            }
        }
        return success;
    }

}
