package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MessageRevokeEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.RedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptInfo;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {



    /**
     * 广播消息并下载消息对应的附件
     */
    private void publishAndDownload(ZHMessage msg, List<AttachmentInfo> attachmentInfo) {
        //广播消息
        MsgReceiveEvent MsgReceiveEvent = new MsgReceiveEvent();
        MsgReceiveEvent.setMsg(msg, false);
        MsgReceiveEvent.setTargetId(msg.getTargetId());
        GodsEye.global().publish(GodsEye.possessOn(MsgReceiveEvent));

        //后台下载
        if (attachmentInfo.isEmpty()) {
            return;
        }

        // Null entries are skipped. Each download uses the empty callback, so its outcome is never
        // reported back here.
        for (AttachmentInfo info : attachmentInfo) {
            if (info == null) {
                continue;
            }
            //后台下载附件
            ZHClientBlack.service(AttachmentService.class).downloadAttachment(info, ResultCallback.EMPTY_CALLBACK);
        }
    }

    /**
     * 插入兼容消息
     */
    void insertCompatMessage(ZHMessage msg) {
        long peerId = msg.getTargetId();
        // The peer id becomes part of the table name, so an id of zero or below is dropped without
        // writing anything.
        if (peerId <= 0) {
            return;
        }

        // The per-peer table is created first so that the insert below has a table to write to.
        createMsgTable(peerId);
        String tableName = "message" + peerId;

        try {
            // Insert-or-replace lets a repeated save of the same message overwrite the stored row
            // instead of failing. Errors are only logged, so callers cannot tell whether the write
            // happened.
            InnerProvider.insertOrReplace(getTableUri(tableName), MessageBox.save(msg));
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                    .content("插入解析后的历史消息异常,messageID:" + msg.getId() + ",messageSequence:" + msg.getSequence() + ",peerId:" + peerId)
                    .stack(e));
        }
    }

    /**
     * 更新消息实体
     */
    private ZHResult<Void> updateZHMessage(ZHMessage msg) {
        // A message needs an id and a positive target to find its table and row. Codes: 201072 for
        // bad input, 201073 when no row matched the id, 201074 when the database throws.
        if (msg == null || TextUtils.isEmpty(msg.getId()) || msg.getTargetId() <= 0) {
            if (msg == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("更新消息，消息为空"));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("更新消息参数错误，messageId：" + msg.getId() + "peerId=" + msg.getTargetId()));
            }
            return new ZHResult<Void>(201072, "更新消息参数错误");
        }
        long peerId = msg.getTargetId();
        String tableName = "message" + peerId;
        String where = "msg_id=?";
        String[] whereArgs = {msg.getId()};
        try {
            //按消息id更新消息
            int result = InnerProvider.update(getTableUri(tableName), MessageBox.save(msg), where, whereArgs);
            // The updated message is broadcast only when at least one row changed. A missing
            // msg_id returns 201073 and publishes nothing.
            if (result > 0) {
                GodsEye.global().publish(GodsEye.possessOn(msg));
                return new ZHResult<Void>((Void) null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                        .content("消息更新失败，messageId：" + msg.getId() + "peerId=" + peerId));
                return new ZHResult<Void>(201073, "更新消息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_UPDATE)
                    .content("消息更新失败，messageId：" + msg.getId() + "peerId=" + peerId));
            return new ZHResult<Void>(201074, "更新消息数据库错误");
        }
    }


    @Override
    public void onMsgUndo(long targetId, long seq, String msgId) {
        ZLog.D("targetId =" + targetId + " ; Seq =" + seq + " ; msgId =" + msgId);
        // These early returns publish no revoke event. Every later path publishes one, carrying
        // either success or a description of the failure.
        if (targetId <= 0) {
            return;
        }
        if (seq <= 0 && TextUtils.isEmpty(msgId)) {
            return;
        }

        ZHResult<ZHMessage> queryMsgResult;
        // A message id takes precedence. The sequence is used only when the id is empty.
        if (TextUtils.isEmpty(msgId)) {
            queryMsgResult = queryMsgBySequence(seq, targetId);
        } else {
            queryMsgResult = queryMessageById(targetId, msgId);
        }
        boolean undoSuc = false;
        String description = "";
        // 消息在本地存在
        if (queryMsgResult.isSuc()) {
            ZHMessage msg = queryMsgResult.result();
            // 消息未被删除，且未被撤回
            if (msg.getStatus() != MsgStatus.DELETE && msg.getStatus() != MsgStatus.REVOKED) {
                // 这里按服务器序号更新状态
                ZHResult<Void> result = updateStatusByServerSequence(MsgStatus.REVOKED, targetId, msg.getSequence());
                if (result.isSuc()) {
                    //成功则删除附件
                    ZHResult<List<AttachmentInfo>> queryAttachmentsResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                    // Attachments are deleted only after the status write succeeds. A failed
                    // attachment query still counts as a successful revoke.
                    if (queryAttachmentsResult.isSuc()) {
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(queryAttachmentsResult.result());
                    }

                    undoSuc = true;
                    // 更新消息状态并通知
                    msg.setStatus(MsgStatus.REVOKED);

                    GodsEye.global().publish(GodsEye.possessOn(msg));
                } else {
                    description = result.description();
                }
            } else {
                description = "消息已撤回或已删除";
            }
        } else {
            description = "消息不存在";
        }
        MessageRevokeEvent event = new MessageRevokeEvent();
        event.setTargetId(targetId);
        // The event carries the msgId argument as received, so it is empty when the message was
        // found by sequence.
        event.setMsgId(msgId);
        event.setResult(undoSuc);
        event.setDescription(description);
        GodsEye.global().publish(GodsEye.possessOn(event));
    }

    @Override
    public void onReadSync(List<ReadSyncInfo> list) {
        syncLocalReadMsg(list);
    }

    @Override
    public void onReadReceiptReceived(long peerId, long chatId, long sequence) {
        ReadReceiptEventList readReceiptEventList = new ReadReceiptEventList();
        List<IReadReceiptEvent> IReadReceiptEventList = new ArrayList<>();
        ReadReceiptInfo readReceiptInfo = new ReadReceiptInfo(peerId, sequence);
        IReadReceiptEventList.add(readReceiptInfo);
        readReceiptEventList.setList(IReadReceiptEventList);
        GodsEye.global().publish(GodsEye.possessOn(readReceiptEventList));
    }

    @Override
    public void onRedPacketReceivedBySelf(long chatId, long senderId, String fspChatId, String message) {
        Log.i("RedPacket", "senderId=" + senderId);
        StringBuilder sb = new StringBuilder();
        ZHResult<ZHUser> ret = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        // If the login user cannot be resolved, the sender is treated as someone else and looked
        // up by id.
        if (ret.isSuc() && senderId == ret.result().getId()) {
            sb.append("你领取了自己发的<a href=\"");
            sb.append(message);
            sb.append("\">红包</a>");
        } else {
            ZHResult<ZHUser> fspIdtfyUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(senderId);
            if (fspIdtfyUserResult.isSuc()) {
                sb.append("你领取了");
                sb.append(fspIdtfyUserResult.result().getShowName());
                sb.append("的<a href=\"");
                sb.append(message);
                sb.append("\">红包</a>");
            }
        }
        // This is published even when the sender lookup failed and no text was built, so the
        // notice text can be empty.
        InnerNotifyEvent InnerNotifyEvent = new InnerNotifyEvent(chatId, sb.toString(), NotifyTypeDef.RED_PACKET_RECEIVED);
        GodsEye.global().publish(GodsEye.possessOn(InnerNotifyEvent));
    }

    @Override
    public void onRedPacketReceivedByOther(long groupId, long receiverId, String fspChatId, String message, int status) {
        Log.i("RedPacket", "receiverId=" + receiverId);
        StringBuilder sb = new StringBuilder();
        // fspChatId is used as the local message id of the red packet in this group.
        if (!TextUtils.isEmpty(fspChatId)) {
            ZHMessage zhMessage;
            ZHResult<ZHMessage> queryMessage = queryMessageById(groupId, fspChatId);
            if (queryMessage.isSuc()) {
                zhMessage = queryMessage.result();
                if (zhMessage.getStatus() != MsgStatus.DELETE) {
                    // 278: 红包消息
                    if (zhMessage.getPayload().getType() == 278) {
                        RedPacketPayload payload = (RedPacketPayload) zhMessage.getPayload();
                        // Receive status 1 is written whenever the stored message has payload type
                        // 278, whatever the status argument is.
                        payload.setReceiveStatus(1);
                        ZHClientBlack.service(ChatMsgService.class).updatePayload(zhMessage);
                    }

                }
            }
        }
        ZHResult<ZHUser> fspIdtfyUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(receiverId);
        if (fspIdtfyUserResult.isSuc()) {
            sb.append(fspIdtfyUserResult.result().getShowName());
            sb.append("领取了你的<a href=\"");
            sb.append(message);
            sb.append("\">红包</a>");
            // Status 1 adds the note that the packet has been fully claimed.
            if (1 == status) {
                sb.append(",你的红包已被领完");
            }
        }
        // Unlike the self-received case, nothing is published when the receiver cannot be
        // resolved.
        if (sb.length() > 0) {
            InnerNotifyEvent InnerNotifyEvent = new InnerNotifyEvent(groupId, sb.toString(), NotifyTypeDef.RED_PACKET_RECEIVED);
            GodsEye.global().publish(GodsEye.possessOn(InnerNotifyEvent));
        }
    }

    @Override
    public void onGrpReadReceiptReceived(long groupId, long peerId, long chatId, long sequence) {
        ReadReceiptEventList readReceiptEventList = new ReadReceiptEventList();
        List<IReadReceiptEvent> iReadReceiptEventList = new ArrayList<>();
        ReadReceiptInfo readReceiptInfo = new ReadReceiptInfo(groupId, sequence);
        iReadReceiptEventList.add(readReceiptInfo);
        readReceiptEventList.setList(iReadReceiptEventList);
        GodsEye.global().publish(GodsEye.possessOn(readReceiptEventList));
    }

    @Override
    public void onMsgAlert(long chatId, String msgId, String content, MsgAlertType type) {
        if (TextUtils.isEmpty(content)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                    .content("在线接收风险消息content为空，messageId = " + msgId + ",targetId =" + chatId));
            return;
        }
        ZHResult<ZHMessage> result = queryMessageById(chatId, msgId);
        if (result.isSuc()) {
            ZHMessage msg = result.result();
            IMsgPayload payload = msg.getPayload();
            if (payload instanceof TextPayload) {
                TextPayload textPayload = (TextPayload) payload;
                // An alert is applied only once. A payload that already holds an alert value, or a
                // revoked or deleted message, is left unchanged and logged.
                if (TextUtils.isEmpty(textPayload.getMsgAlertValue()) && msg.getStatus() != MsgStatus.REVOKED && msg.getStatus() != MsgStatus.DELETE) {
                    textPayload.setMsgAlertType(type);
                    textPayload.setMsgAlertValue(content);
                    updatePayload(msg);
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                            .content("在线接收风险消息，状态错误,messageId = " + msgId + ",targetId =" + chatId + ",msgsatus = " + msg.getStatus()));
                }
            } else if (payload instanceof AtTextPayload) {
                AtTextPayload atTextPayload = (AtTextPayload) payload;
                if (TextUtils.isEmpty(atTextPayload.getMsgAlertValue()) && msg.getStatus() != MsgStatus.REVOKED && msg.getStatus() != MsgStatus.DELETE) {
                    atTextPayload.setMsgAlertType(type);
                    atTextPayload.setMsgAlertValue(content);
                    updatePayload(msg);
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                            .content("在线接收风险消息，状态错误,messageId = " + msgId + ",targetId =" + chatId + ",msgsatus = " + msg.getStatus()));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                        .content("在线接收风险消息，消息类型错误,messageId = " + msgId + ",targetId =" + chatId));
            }
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_ONLINE)
                    .content("在线接收风险消息，消息不存在,messageId = " + msgId + ",targetId =" + chatId));
        }

    }

    @Override
    public void onRedPacketStatusChanged(long chatId, long receiverId, String fspChatId, String message, int status) {
        ZLog.D("RedPacket status = " + status);
        // The lookup here uses the message argument as the message id.
        ZHResult<ZHMessage> queryMessage = queryMessageById(chatId, message);
        if (queryMessage.isSuc()) {
            ZHMessage zhMessage = queryMessage.result();
            if (zhMessage.getStatus() != MsgStatus.DELETE) {
                // 278: 红包消息
                if (zhMessage.getPayload().getType() == 278) {
                    RedPacketPayload payload = (RedPacketPayload) zhMessage.getPayload();
                    // Writing only on a change avoids a database update and a broadcast when the
                    // status is already current.
                    if (payload.getReceiveStatus() != status) {
                        payload.setReceiveStatus(status);
                        updatePayload(zhMessage);
                    }
                }

            }
        }
    }

    private Uri getTableUri(String tableName) {
        // Every peer has its own table, named "message" plus the peer id, under this content
        // authority. For example, peer 42 maps to ".../message42".
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/" + tableName);
    }

    @Override
    public ZHResult<ZHMessage> getLastMsg(long targetId) {
        //校验合法性
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LAST_MESSAGES_GET)
                    .content("查询会话最新消息参数错误 targetId:" + targetId));
            return new ZHResult<ZHMessage>(201063, "查询会话最新消息参数错误");
        }
        //拼接表名
        String tableName = "message" + targetId;
        final int limit = 1;
        // The two arguments fill the two placeholders in order: drafts first, then locally
        // deleted.
        String[] whereArgs = {String.valueOf(MsgStatus.DRAFT.getValue()), String.valueOf(MsgStatus.DELETE.getValue())};
        Cursor cursor = null;
        //查询数据库
        try {
            // ORDER BY and LIMIT are appended to the selection string, so this query depends on
            // the provider placing the selection verbatim at the end of its SQL. Codes: 201063 for
            // bad input, 201064 when nothing is left after filtering, 201065 on exception.
            cursor = InnerProvider.query(getTableUri(tableName),
                    null,
                    //消息状态为草稿和本地删除的消息都不显示
                    "msg_status" + "!=?" + " and " + "msg_status" + "!=?" +
                            //按照消息的本地排序号降序排列
                            " order by " + "msg_local_sequence" + " desc" + " limit " + limit, whereArgs, null);

            if (cursor.moveToNext()) {
                ZHMessage msg = MessageBox.restore(cursor);
                return new ZHResult<ZHMessage>(msg);
            } else {
                return new ZHResult<ZHMessage>(201064, "会话中不存在消息！");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LAST_MESSAGES_GET)
                    .content("查询会话最新消息异常")
                    .stack(e));
            return new ZHResult<ZHMessage>(201065, "查询会话最新消息异常");
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Integer> updateBatchRevoke(Map<Long,List<Long>> deleteMap) {
        if(deleteMap!=null&&deleteMap.size()>0){
            List<ZHMessage> successList=new ArrayList<>();
            int result=0;
            //先更新数据库，再更新UI内容
            ContentValues values=new ContentValues();
            values.put("msg_status",MsgStatus.REVOKED.getValue());
            for(Long targetId:deleteMap.keySet()){
                Uri uri=getTableUri("message"+targetId);
                List<String[]> args=new ArrayList<>();
                // Each sequence gets its own one-element argument array, matching the single
                // placeholder in the where clause. For example, {5: [10, 11]} updates table
                // message5 with [["10"], ["11"]].
                for(Long sequence:deleteMap.get(targetId)){
                    args.add(new String[]{Long.toString(sequence)});
                    // Messages are read before the batch update, so their in-memory status is
                    // still the old one. It is set to REVOKED before broadcasting below.
                    ZHResult<ZHMessage> rs=queryMsgBySequence(sequence,targetId);
                    //添加到成功列表
                    if(rs.isSuc()){
                        successList.add(rs.result());
                    }
                }
                try {
                    String whereClause="msg_sequence"+"=?";
                    // The row count is summed across all peers. A failure in one peer's table is
                    // logged and the loop moves on to the next peer.
                    result+= InnerProvider.updateBatch(uri,values,whereClause,args);
                }catch (Exception e){
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                            .content("批量更新撤回状态异常")
                            .stack(e)
                            .level(ErrLevel.ERROR));
                }
            }
            // Broadcasts happen only when at least one row changed in total. The returned count is
            // the number of rows updated, not the number of messages broadcast.
            if(result>0){
                //更新UI
                if(successList!=null&&successList.size()>0){
                    for(ZHMessage zhMessage:successList){
                        zhMessage.setStatus(MsgStatus.REVOKED);
                        GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                    }
                }
                return new ZHResult<Integer>(result);
            }else{
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("批量更新撤回状态全部失败"));
                return new ZHResult<Integer>(201074,"批量更新撤回状态全部失败！");
            }
        }else{
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                    .content("批量更新撤回状态参数错误 map为空"));
            return new ZHResult<Integer>(201073,"批量更新撤回状态参数错误！");
        }
    }


}
