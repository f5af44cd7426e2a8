package com.meltara.zh.sdk.im.logic.black.service.message;
import android.database.Cursor;
import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.MsgDeleteParam;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import java.util.ArrayList;
import java.util.List;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 消息服务实现
 *
 */
@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    @Override
    public void sendMsgOnly(ZHMessage message, ResultCallback<Void> resultCallback) {
        MsgWorker.sendMsgOnly(MessageParser.format(message), resultCallback);
    }

    @Override
    public void uploadMsgReadState(List<Long> peerIds, ResultCallback<List<Long>> callback) {
        if (peerIds != null && !peerIds.isEmpty()) {
            ZHResult<ZHUser> userRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (userRet.isSuc()) {
                List<ReadSyncInfo> infos = new ArrayList<>();
                // Peers with no last message are skipped silently; the call fails only when none
                // of them yields a sequence.
                for (long peerId : peerIds) {
                    ZHResult<ZHMessage> result = this.getLastMsg(peerId);
                    if (result.isSuc()) {
                        infos.add(new ReadSyncInfo(peerId, result.result().getSequence()));
                    }
                }
                if (!infos.isEmpty()) {
                    MsgWorker.uploadOtherReadState(userRet.result().getId(), infos, callback);
                } else {
                    // Both failure branches reuse 201119, so only the message text tells a missing
                    // version from a failed user lookup.
                    callback.onFailed(201119, "同步会话时未找到最新已读消息Version");
                }
            } else {
                callback.onFailed(201119, "同步会话最新已读消息Version至服务端失败");
            }
        } else {
            // A null or empty peer list is rejected with 201118 before any lookup.
            callback.onFailed(201118, "同步会话最新已读消息Version至服务端参数错误");

        }
    }

    @Override
    public void uploadPublicReadState(List<Long> peerIds, ResultCallback<List<Long>> callback) {
        // Same flow as uploadMsgReadState, but the collected versions go to the public read-state
        // upload.
        if (peerIds != null && !peerIds.isEmpty()) {
            ZHResult<ZHUser> userRet = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (userRet.isSuc()) {
                List<ReadSyncInfo> infos = new ArrayList<>();
                for (long peerId : peerIds) {
                    ZHResult<ZHMessage> result = this.getLastMsg(peerId);
                    if (result.isSuc()) {
                        infos.add(new ReadSyncInfo(peerId, result.result().getSequence()));
                    }
                }
                if (!infos.isEmpty()) {
                    MsgWorker.uploadPublicReadState(userRet.result().getId(), infos, callback);
                } else {
                    callback.onFailed(201119, "同步会话时未找到最新已读消息Version");
                }
            } else {
                callback.onFailed(201119, "同步会话最新已读消息Version至服务端失败");
            }
        }else {
            callback.onFailed(201118, "同步会话最新已读消息Version至服务端参数错误");
        }
    }

    public ZHResult<Void> syncLocalReadMsg(List<ReadSyncInfo> infoList) {
        for (ReadSyncInfo info : infoList) {
            long peerId = info.getTargetId();
            long version = info.getVersion();
            updateMsgReadToVersion(peerId, version);
        }
        // The local read versions are all updated before one event for the whole list is
        // published, so subscribers see the new state. An empty list still publishes, and the
        // result is always success.
        ReadSyncEventList eventList = new ReadSyncEventList();
        eventList.setList((List) infoList);
        GodsEye.global().publish(GodsEye.possessOn(eventList));
        return new ZHResult<>(null);
    }

    @Override
    public void uploadUnread(long peerId, int unreadCount, ResultCallback<Void> resultCallback) {
        MsgWorker.uploadUnread(peerId, unreadCount, resultCallback);
    }

    @Override
    public ZHResult<Void> deleteMsgByParam(MsgDeleteParam param) {
        // A null param and a non-positive target id both return 201103.
        if (null == param) {
            return new ZHResult<>(201103, "删除消息参数错误");
        }
        long peerId = param.targetId;
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息参数错误：peerId:" + peerId));
            return new ZHResult<>(201103, "删除消息参数错误");
        }
        // Each peer has its own table named "message" plus the peer id, e.g. peer 42 maps to
        // "message42". A missing table returns 201120 instead of failing inside the delete.
        if (!ProviderExecSQL.tableIsExist(null, "message" + peerId)) {
            return new ZHResult<>(201120, "消息表不存在");
        }
        long time = param.toTime;
        List<MsgStatus> statusList = param.status;
        String tableName = "message" + peerId;
        ImSelection selection = new ImSelection(getTableUri(tableName));
        this.createDeleteBuf(selection, time, statusList);
        try {
            selection.delete();
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("按条件删除消息数据库异常").stack(e));
            return new ZHResult<>(201121, "按条件删除消息数据库异常");
        }
        // The session's last message is refreshed after the delete because the removed rows may
        // have included it.
        ZHClientBlack.service(SessionService.class).updateLastMsg(peerId);
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> deleteMsg(long peerId, String messageId) {
        // A non-positive peer id or an empty message id is rejected before any database access.
        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            return new ZHResult<>(201103, "删除消息参数错误");
        }

        // The message is read before the row is deleted because the delete event and the
        // attachment lookup both need its content, which is gone afterwards.
        ZHResult<ZHMessage> ret = justQueryMsgById(peerId, messageId);
        if (!ret.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息，消息状态获取老状态失败 + ,peerId=" + peerId + ",messageId:" + messageId));
            return new ZHResult<>(201037, "删除消息，获取老状态失败");
        }
        String tableName = "message" + peerId;
        String[] select = {messageId};
        try {
            int uri = InnerProvider.delete(getTableUri(tableName), "msg_id = ? ", select);
            // The event and attachment cleanup run only when a row was actually removed; a missing
            // row still returns success.
            if (uri > 0) {
                ZHMessage message = ret.result();
                message.setStatus(MsgStatus.typeOfValue(MsgStatus.DELETE.getValue()));
                GodsEye.global().publish(GodsEye.possessOn(message));//删除消息回调
                ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).
                        queryMessageAttachments(message);
                // A failed attachment lookup is ignored, so the message deletion still counts as
                // successful.
                if (zhResult.isSuc()) {
                    ZHClientBlack.service(AttachmentService.class).deleteAttachments(zhResult.result());//清除聊天附件信息
                }
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("按msgId删除消息数据库异常").stack(e).level(ErrLevel.ERROR));
            return new ZHResult<>(201102, "按msgId删除消息数据库异常");
        }
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Integer> checkOverdueUnreadMsg(MsgQueryParam param) {
        if (null == param) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        long peerId = param.targetId;
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("查询消息参数错误：peerId:" + peerId));
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        String tableName = "message" + peerId;
        Cursor cursor = null;
        if (!ProviderExecSQL.tableIsExist(null, tableName)) {
            return new ZHResult<>(201076, "按条件查询消息不存在");
        }
        List<MsgStatus> statusList = new ArrayList<>();
        statusList.add(MsgStatus.UNREAD);
        // Only messages up to the highest local sequence are counted, together with UNREAD status
        // and the toTime limit; the start time is fixed at 0.
        long maxSequence = getMaxLocalSeq(peerId);
        String tableName1 = "message" + peerId;
        ImSelection selection = new ImSelection(getTableUri(tableName1)).
                addLessThanOrEquals("msg_local_sequence", maxSequence);
        this.createQueryBuf(selection, 0L, param.toTime, statusList, null, 0L, null);
        try {
            cursor = selection.query(null);
            if (null != cursor) {
                int count = cursor.getCount();
                return new ZHResult<>(Integer.valueOf(count));
            }
        } catch (Exception exception) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("按条件查询消息数据库异常").stack(exception).level(ErrLevel.ERROR));
            return new ZHResult<>(201062, "按条件查询消息数据库异常");
        } finally {
            // The cursor is closed here even when the count is returned from inside the try. A
            // null cursor falls through to 201060.
            if (null != cursor) {
                cursor.close();
            }
        }
        return new ZHResult<>(201060, "按条件查询消息数据库失败");
    }

    private void createDeleteBuf(ImSelection selection, long time, List<MsgStatus> statusList) {
        // The bound is strict, so messages stamped exactly at toTime are kept. A null or empty
        // status list leaves only the time filter, deleting every status older than toTime.
        ImSelection temp = (ImSelection) selection.addLessThan("msg_datatime", time);
        if (statusList != null && statusList.size() > 0) {
            this.createStatus((ImSelection) temp.and(), statusList);
        }
    }


}
