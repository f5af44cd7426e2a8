/*
 * Drives the offline chat message fetch as a loop of requests. start sends a GetMsgBroker, and
 * each successful batch arrives in onGetMsgOk, which dispatches the messages and sends a
 * ClearMsgBroker with the sequence numbers still to clear. onClearMsgOk then either fetches the
 * next batch or ends the run. Side data that arrives through the other overridden callbacks is
 * routed to the matching handler or published at once: entity details, group quits, applications,
 * notices, read receipts, red packets, friend events and message alerts. Read-sync versions are
 * gathered across batches in syncInfoMap and handed to the callback only when a clear succeeds
 * with no further batch pending. The retry counters and the start-notice flag are never reset, so
 * they span the whole life of one instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IFriendHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IGroupHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IUserHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgDispatcher;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.model.ApplyInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.NoticeInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.RedPacketInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptInfo;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.logic.black.service.system.event.OfflineMsgNoticeEvent;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.info.GroupDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.UserDetail;
import com.meltara.zh.sdk.im.protocol.message.offlinemsg.GetChatMsgBroker;
import com.meltara.zh.sdk.im.protocol.message.offlinemsg.MsgAlertBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.meltara.zhaohu.godseye.GodsEye;

public class GetChatMsgReq extends GetChatMsgBroker {

    /**
     * Each retryable failure gets at most this many resends, counted separately for GetMsg and
     * ClearMsg.
     */
    private static final int RETRY_MAX_COUNT = 1;

    private long userId;
    /**
     * Retries already spent on GetMsg and on ClearMsg failures, respectively.
     */
    private int curCountGet = 0;
    private int curCountClr = 0;

    /**
     * Receives the result of the run: an empty list, the collected read-sync versions, or failure
     * code 201075.
     */
    private ResultCallback<List<ReadSyncInfo>> callback;
    /**
     * Sequence numbers sent with the last ClearMsgBroker, together with its error list. They are
     * kept so onClearMsgFailed can resend the same request and onGetMsgOk can compare the next
     * batch's list against them.
     */
    private List<Long> clrSeqList;
    private List<Long> errSeqList;

    /**
     * Highest read-sync version seen for each target id, across all batches.
     */
    private Map<Long, Long> syncInfoMap = new HashMap<Long, Long>();

    /**
     * True when the last GetMsg batch reported that more messages remain; onClearMsgOk reads it to
     * decide whether to fetch again.
     */
    private boolean hasNext = false;

    /**
     * Makes sure the START_FETCH_MSG notice is published only on the first successful batch.
     */
    private AtomicBoolean flag = new AtomicBoolean(false);

    GetChatMsgReq(long currUserId, ResultCallback<List<ReadSyncInfo>> netCallback) {
        this.userId = currUserId;
        this.callback = netCallback;
    }

    /**
     * 开始获取离线消息包
     */
    public void start() {
        sendRequest(new GetMsgBroker(userId));
    }

    @Override
    public void onGetMsgEmpty() {
        // Nothing to fetch, so the callback gets an empty list, without any versions held in
        // syncInfoMap.
        callback.onSuccess(new ArrayList<ReadSyncInfo>());
    }

    @Override
    public void onGetMsgFailed(int code) {
        // Only codes 1 and 3 are retried. With RETRY_MAX_COUNT at 1, a second retryable failure,
        // or any other code, goes straight to onFailed.
        boolean canRetry = (code == 1 || code == 3);
        if (canRetry && curCountGet < RETRY_MAX_COUNT) {
            ++curCountGet;

            sendRequest(new GetMsgBroker(userId));
            return;
        }

        callback.onFailed(201075, "聊天离线消息GetMsg失败！");
    }

    @Override
    public void onSesInfo(List<IEntityDetail> entityList) {
        // User and group details go to their handlers; entities of any other type are dropped.
        for (IEntityDetail entity : entityList) {
            if (entity instanceof UserDetail) {
                ServiceRouter.getHandler(IUserHandler.class).onInfo(entity);
                continue;
            }
            if (entity instanceof GroupDetail) {
                ServiceRouter.getHandler(IGroupHandler.class).onInfo(entity);
                continue;
            }
        }
    }

    @Override
    public void onReadSync(List<ReadSyncInfo> syncList) {
        for (ReadSyncInfo sync : syncList) {
            // Keeps the maximum version per target. For entries (7, v3), (7, v5), (7, v4), the map
            // ends with 7→5, because v4 is not greater than the stored 5.
            Long version = syncInfoMap.get(sync.getTargetId());
            if (null != version) {
                if (sync.getVersion() <= version) {
                    continue;
                }
            }
            syncInfoMap.put(sync.getTargetId(), sync.getVersion());
        }
    }

    @Override
    public void onGrpQuit(List<Long> list) {
        // Empty lists are not forwarded, so the group handler only sees non-empty quit lists.
        if (list.isEmpty()) {
            return;
        }
        ServiceRouter.getHandler(IGroupHandler.class).onGroupQuit(list);
    }

    @Override
    public void onApplyInfo(List<ApplyInfo> list) {
        if (list.isEmpty()) {
            return;
        }
        ServiceRouter.getHandler(IGroupHandler.class).onApplyInfo(list);
    }

    @Override
    public void onNoticeInfo(List<NoticeInfo> list) {
        if (list.isEmpty()) {
            return;
        }
        ServiceRouter.getHandler(IGroupHandler.class).onNoticeInfo(list);
    }

    @Override
    public void onReadReceipt(Map<Long, Long> map) {
        if (map.isEmpty())
            return;

        Iterator<Map.Entry<Long, Long>> itertor = map.entrySet().iterator();
        ReadReceiptEventList msgs = new ReadReceiptEventList();
        List<IReadReceiptEvent> events = new ArrayList<>();
        // Only entries with a positive value become ReadReceiptInfo events. The event list is
        // published even when no entry qualifies.
        while (itertor.hasNext()) {
            Map.Entry<Long, Long> entry = itertor.next();
            long fromId = entry.getValue();
            if (fromId > 0) {
                events.add(new ReadReceiptInfo(entry.getKey(), fromId));
            }
        }
        msgs.setList(events);
        GodsEye.global().publish(GodsEye.possessOn(msgs));
    }

    @Override
    public void onRedPacketInfo(List<RedPacketInfo> list) {
        if (list.isEmpty())
            return;

        for (RedPacketInfo packet : list) {
            // The handler is called once per red packet, in list order.
            ServiceRouter.getHandler(IChatMsgHandler.class).onRedPacketReceivedByOther(packet.targetId, packet.receiverId, packet.msgId, packet.url, packet.status);
        }
    }

    @Override
    public void onFriendInfoNew(ZHUser user, FriendApply apply) {
        ServiceRouter.getHandler(IFriendHandler.class).onFriendApplyReceive(user, apply);
    }

    @Override
    public void onFriendInfoAgree(ZHUser user, FriendApply apply) {
        ServiceRouter.getHandler(IFriendHandler.class).onFriendApplyAgree(user, apply);
    }

    @Override
    public void onInNewGroup(long groupId, ZHGroup group) {
        ServiceRouter.getHandler(IGroupHandler.class).onGroupCreate(groupId, group);
    }

    @Override
    public void onGetMsgOk(boolean isAll, Map<String, Long> batchMap, List<Msg> msgList, Map<Long, List<Long>> mapClrMsg, List<Long> seqList, List<Long> err) {
        // Recorded before dispatch, so onClearMsgOk, which follows the clear request sent at the
        // end, knows whether to fetch another batch.
        this.hasNext = !isAll;

        if (flag.compareAndSet(false, true)) {
            GodsEye.global().publish(GodsEye.possessOn(new OfflineMsgNoticeEvent(OfflineMSGNotice.START_FETCH_MSG)));
        }

        //派发消息
        List<String> msgIdList = MsgDispatcher.onMsg(hasNext, msgList);
        // For each id returned by MsgDispatcher.onMsg, the matching sequence from batchMap is
        // removed from seqList, which keeps it out of the clear request. A null result leaves
        // seqList as received.
        if (null != msgIdList) {
            for (String msgId : msgIdList) {
                Long seq = batchMap.get(msgId);
                // seq is a Long, so List.remove(Object) runs and removes by value, not by index.
                // An id missing from batchMap gives null, which removes nothing unless the list
                // holds a null.
                seqList.remove(seq);
            }
        }

        if (mapClrMsg.size() > 0) {
            ZHResult result = ZHClientBlack.service(ChatMsgService.class).updateBatchRevoke(mapClrMsg);
            // sum counts every message id across all targets, so {10:[1,2], 11:[3]} gives 3. It is
            // then compared with the count that updateBatchRevoke reports.
            int sum = 0;
            for (List<Long> list : mapClrMsg.values()) {
                sum += list.size();
            }
            if (result.isSuc()) {
                // A mismatch or a failed update is only logged; the fetch continues either way.
                if (((int)result.result()) != sum){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG).content("批量更新撤回状态发生失败！sum=" + sum + ",failed=" + result.result()));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG).content("批量更新撤回状态失败！sum=" + sum));
            }
        }

        // If the batch's remaining sequence list matches the one last cleared, the run ends with
        // an empty list instead of clearing again. A null previous list, as on the first batch,
        // never matches.
        if (isSameList(clrSeqList, seqList)) {
            callback.onSuccess(new ArrayList<ReadSyncInfo>());
            return;
        }
        // Stored before sending, so a retry in onClearMsgFailed resends the same lists.
        this.clrSeqList = seqList;
        this.errSeqList = err;
        sendRequest(new ClearMsgBroker(userId, seqList, err));
    }

    private boolean isSameList(List<Long> list1, List<Long> list2) {
        // Compares only the sizes and the first and last elements. So [1,2,3] and [1,9,3] count as
        // equal, and two empty lists are equal.
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        int len = list1.size();
        if (len <= 0) {
            return true;
        }
        if (len == 1) {
            return list1.get(0).equals(list2.get(0));
        }

        return list1.get(0).equals(list2.get(0)) && list1.get(len - 1).equals(list2.get(len - 1));
    }

    @Override
    public void onClearMsgOk() {
        // More batches remain, so the loop returns to GetMsg; sync versions are only reported
        // after the last clear.
        if (hasNext) {
            sendRequest(new GetMsgBroker(userId));
            return;
        }

        List<ReadSyncInfo> list = new ArrayList<>();
        // The list follows HashMap key order, not the order in which versions arrived.
        for (Long targetId : syncInfoMap.keySet()) {
            list.add(new ReadSyncInfo(targetId, syncInfoMap.get(targetId)));
        }
        callback.onSuccess(list);
    }

    @Override
    public void onClearMsgFailed(int code) {
        boolean canRetry = (code == 1 || code == 3);
        // Same retry rule as for GetMsg, using its own counter and resending the stored clrSeqList
        // and errSeqList.
        if (canRetry && curCountClr < RETRY_MAX_COUNT) {
            ++curCountClr;

            sendRequest(new ClearMsgBroker(userId, clrSeqList, errSeqList));
            return;
        }

        callback.onFailed(201075, "聊天离线消息ClearMsg失败！");
    }

    @Override
    public void onMsgAlert(Map<Long, List<MsgAlertBean>> msgAlertBeanMap) {
        //构建map
        Map<Long, List<ZHMessage>> map = new HashMap<>();
        // Every target gets a list in the map before its beans are checked. A target whose alerts
        // are all skipped still reaches updateBatchPayload with an empty list.
        for (Long targetId : msgAlertBeanMap.keySet()) {
            List<MsgAlertBean> msgAlertBeans = msgAlertBeanMap.get(targetId);
            List<ZHMessage> messages = map.get(targetId);
            if (messages == null) {
                messages = new ArrayList<>();
                map.put(targetId, messages);
            }
            for (MsgAlertBean msgAlertBean : msgAlertBeans) {
                // Alerts with empty content are logged and skipped without a lookup.
                if(TextUtils.isEmpty(msgAlertBean.getContent())){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("离线接收风险消息content为空，messageid = " + msgAlertBean.getMessageId() + ",targetId =" + msgAlertBean.getTargetId()));
                    continue;
                }
                ZHResult<ZHMessage> result = ZHClientBlack.service(ChatMsgService.class).queryMessageById(msgAlertBean.getTargetId(), msgAlertBean.getMessageId());
                if(result.isSuc()){
                    ZHMessage zhMessage = result.result();
                    IMsgPayload msgPayload = zhMessage.getPayload();
                    if(msgPayload instanceof TextPayload){
                        TextPayload textPayload = (TextPayload)msgPayload;
                        // The alert is applied only if the payload has no alert value yet and the
                        // message is neither revoked nor deleted. Otherwise it is logged and the
                        // message is not added.
                        if(TextUtils.isEmpty(textPayload.getMsgAlertValue()) && zhMessage.getStatus() != MsgStatus.REVOKED && zhMessage.getStatus() != MsgStatus.DELETE) {
                            textPayload.setMsgAlertType(msgAlertBean.getMsgAlertType());
                            textPayload.setMsgAlertValue(msgAlertBean.getContent());
                        }else{
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("离线接收风险消息，状态错误,messageid = " + msgAlertBean.getMessageId() + ",targetId =" + msgAlertBean.getTargetId() + ",msgsatus = " + zhMessage.getStatus()));
                            continue;
                        }
                    }else if(msgPayload instanceof AtTextPayload){
                        AtTextPayload atTextPayload = (AtTextPayload)msgPayload;
                        // Same rule as for TextPayload.
                        if(TextUtils.isEmpty(atTextPayload.getMsgAlertValue())  && zhMessage.getStatus() != MsgStatus.REVOKED && zhMessage.getStatus() != MsgStatus.DELETE){
                            atTextPayload.setMsgAlertType(msgAlertBean.getMsgAlertType());
                            atTextPayload.setMsgAlertValue(msgAlertBean.getContent());
                        }else{
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("离线接收风险消息，状态错误,messageid = " + msgAlertBean.getMessageId() + ",targetId =" + msgAlertBean.getTargetId() + ",msgsatus = " + zhMessage.getStatus()));
                            continue;
                        }
                    }else{
                        // Payload types other than text and at-text are logged and skipped.
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("离线接收风险消息，消息类型错误,messageid = " + msgAlertBean.getMessageId() + ",targetId =" + msgAlertBean.getTargetId()));
                        continue;
                    }
                    // Reached only after the alert was written onto the payload.
                    messages.add(zhMessage);
                }else{
                    // A failed lookup is logged and the bean is skipped.
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_FETCH_OFFLINE_MSG).content("离线接收风险消息，消息不存在,messageid = " + msgAlertBean.getMessageId() + ",targetId =" + msgAlertBean.getTargetId()));
                }
            }
        }

        // The map is non-empty whenever msgAlertBeanMap had at least one target, given the
        // per-target lists added above.
        if (map.size() > 0){
            ZHClientBlack.service(ChatMsgService.class).updateBatchPayload(map);
        }
    }

    private void sendRequest(ZHBroker broker) {
        // Every request, whether GetMsg or ClearMsg, first try or retry, goes out through
        // SystemService.
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
