package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.log.ZhLog.ErrBuilder;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.payloads.ICustomPayload;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import java.util.List;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Message storage for per-peer tables. Every call reports failure through a ZHResult or callback
 * code and does not throw.
 */
@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    private static final String TAG;

    @Override
    public ZHResult<Void> updatePayload(ZHMessage message) {

        if (message == null || TextUtils.isEmpty(message.getId()) || message.getTargetId() <= 0) {

            if (message == null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload 消息为空"));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload 参数错误,peerId=" + message.getTargetId() + " messageId=" + message.getId()));
            }

            return new ZHResult<>(201084, "更新消息附件参数错误");
        }
        String messageId = message.getId();
        // Each peer has its own table named "message" plus the target id. The id is a positive
        // long, so the name is made only of digits.
        String tableName = "message" + message.getTargetId();
        // Rows with status DELETE are excluded, so updating a deleted message matches no row and
        // returns 201085.
        String whereClause = "msg_id=? and "
                + "msg_status!= " + MsgStatus.DELETE.getValue();
        String[] whereArgs = new String[] { messageId };
        ContentValues values = new ContentValues();
        Record.RecordWriter recordWriter = Record.getWriter();
        // The whole payload is serialized and replaces the msg_multimedia blob. It is not merged
        // with the stored value.
        message.payload.writeTo(recordWriter);
        byte[] mediaBinary = recordWriter.toBytes();
        values.put("msg_multimedia", mediaBinary);
        try {

            int resCode = InnerProvider.update(getTableUri(tableName), values, whereClause , whereArgs);
            if (resCode > 0) {

                // The change is published only after at least one row was updated.
                GodsEye.global().publish(GodsEye.possessOn(message));

                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload失败 peerId=" + message.getTargetId() + " messageId=" + message.getId()));

                return new ZHResult<>(201085, "更新消息payload失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                    .content("更新消息payload异常 peerId=" + message.getTargetId() + " messageId=" + message.getId()).stack(e));

            return new ZHResult<>(201086, "更新消息payload异常");
        }
    }

    /**
     * 修改消息流状态
     */
    @Override
    public ZHResult<Void> updateStatusByServerSequence(MsgStatus status, long peerId, long serverSequence) {

        // Both ids must be positive. A zero server sequence counts as invalid input here.
        if (peerId <= 0 || serverSequence <= 0) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("根据时序更新消息状态参数错误 peerId=" + peerId + " serverSeq=" + serverSequence));

            return new ZHResult<>(201027, "根据时序更新消息状态参数错误");
        }
        String tableName = "message" + peerId;
        ContentValues values = new ContentValues();
        values.put("msg_status", status.getValue());
        String[] whereArgs = new String[] { Long.toString(serverSequence) };
        try {
            // Only rows with msg_type >= 256 are changed. Rows with status DELETE are not excluded
            // here.
            int res = InnerProvider.update(getTableUri(tableName), values, "msg_sequence=? and " + "msg_type >= 256", whereArgs);

            if (res > 0) {
                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                        .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId));

                return new ZHResult<>(201025, "消息更新状态失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新消息状态异常 status=" + status +" peerId=" + peerId + " serverSeq=" + serverSequence).stack(e));

            return new ZHResult<>(201026, "消息更新状态数据库异常");
        }
    }

    /**
     * 撤销消息
     *
     * @param message  消息实例
     */
    @Override
    public void undoMsg(final ZHMessage message, final ResultCallback<Void> callback) {
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {
            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG)
                        .content("撤回消息失败 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_UNDO_MSG).content("撤回消息失败 message is null"));
            }
            // callback has no null check and is used on every path, including invalid input.
            callback.onFailed(201024, "错误的撤回消息参数");
        }else {
            ZHResult<ZHUser> zhzhResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (!zhzhResult.isSuc()) {
                callback.onFailed(201099, "撤回消息时用户未登录");
                return;
            }
            long uid = zhzhResult.result().getId();
            long peerId = message.getTargetId();
            long sequence = 0l;
            // The sequence is looked up in the database only when it is exactly 0. Any other value
            // is passed to MsgWorker as it is.
            if (0 == message.getSequence()) {
                ZHResult<Long> queryResult = getMsgSequence(message);
                if (queryResult.isSuc()) {
                    sequence = queryResult.result();
                } else {
                    callback.onFailed(201022, "撤销消息失败");
                    return;
                }
            } else {
                sequence = message.getSequence();
            }

            // actionType is 1 only for a payload of type 272 whose custom subtype is 4, and 0
            // otherwise. The cast to ICustomPayload runs only after the type check passes.
            int actionType = (message.getPayload().getType() == 272
                    && ((ICustomPayload) message.getPayload()).getSubType() == 4) ? 1 : 0;

            MsgWorker.undoMsg(uid, peerId, sequence, actionType, new ResultCallback<Void>() {

                @Override
                public void onFailed(int code, String reason) {
                    // Any failure from MsgWorker is reported as 201022, and the original code and
                    // reason are dropped.
                    callback.onFailed(201022, "撤销消息失败");
                }

                @Override
                public void onSuccess(Void result) {

                    //撤回消息成功后，将消息对应的附件信息删除
                    ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(message);
                    // Attachment cleanup runs before the caller's onSuccess. If the attachment
                    // query fails, cleanup is skipped and the undo is still reported as
                    // successful.
                    if (zhResult.isSuc()) {
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(zhResult.result());
                    }

                    //通知应用层，撤销消息成功
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * 撤回消息时获取当前消息在数据库的Sequence
     *
     * @param message 消息对象
     * @return 返回消息的Sequence
     */
    @Override
    public ZHResult<Long> getMsgSequence(ZHMessage message) {
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {

            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序参数错误 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序参数错误 message is null"));
            }
            return new ZHResult<>(201028, "错误的撤回消息参数");
        } else {
            long targetId = message.getTargetId();
            String messageId = message.getId();
            String tableName = "message" + targetId;
            String whereClause = "msg_id=? and "
                    + "msg_status!= " + MsgStatus.DELETE.getValue();

            String[] whereArgs = new String[] { messageId };

            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereArgs, null);

                long sequence = -1;
                // If several rows match, the last row's sequence wins. -1 marks that no row was
                // found, so a stored sequence of -1 would also be reported as not found.
                while (cursor.moveToNext()) {
                    sequence = cursor.getLong(cursor.getColumnIndex("msg_sequence"));
                }

                if (sequence != -1) {
                    return new ZHResult<>(sequence);
                } else {

                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                            .content("获取消息顺序失败 messageID：" + messageId + " peerId:" + targetId));
                    return new ZHResult<>(201029, "获取消息顺序失败");
                }
            } catch (Exception e) {
                FinLog.e(TAG, "findMessage->");

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET)
                        .content("获取消息顺序数据库异常 peerId=" + targetId + " messageId=" + messageId).stack(e));

                return new ZHResult<>(201030, "获取消息顺序数据库异常");
            } finally {
                // The cursor is closed on every path, including the early returns inside try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public ZHResult<ZHMessage> queryMsgBySequence(long sequence, long peerId) {
        if (sequence <= 0 || peerId <= 0) {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                    .content("通过时序获取消息参数错误 peerId:" + peerId + " sequence:" + sequence));
            return new ZHResult<>(201030, "通过时序获取消息参数错误");
        } else {

            String tableName = "message" + peerId;
            String selection = "msg_sequence =? and " + "msg_status != " + MsgStatus.DELETE.getValue();
            String[] selectionArg = new String[] { Long.toString(sequence) };
            Cursor cursor = null;
            try {
                cursor = InnerProvider.query(getTableUri(tableName), null, selection, selectionArg, null);
                ZHMessage zhzhMessage;
                // Only the first matching row is restored.
                if (cursor.moveToNext()) {
                    zhzhMessage = MessageBox.restore(cursor);

                    return new ZHResult<>(zhzhMessage);
                } else {
                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                            .content("通过时序获取消息无结果 peerId:" + peerId + " sequence:" + sequence));
                    return new ZHResult<>(201031, "通过时序获取消息无结果");
                }
            } catch (Exception e) {
                e.printStackTrace();

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_QUERY)
                        .content("根据序列获取消息数据库异常 peerId=" + peerId + " serverSeq=" + sequence).stack(e));

                return new ZHResult<>(201032, "通过时序获取消息数据库异常");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public ZHResult<Void> insertOrReplaceMessage(ZHMessage message) {
        if (message == null || TextUtils.isEmpty(message.getId()) || message.getSenderId() <= 0 || message.getTargetId() <= 0) {
            if (message != null) {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("消息插入参数错误 messageId:" + message.getId() + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("消息插入参数错误 message is null"));
            }
            return new ZHResult<>(201033, "错误的插入消息参数");
        } else {

            // Messages that need no storage return success without creating a table or writing.
            if (!needSaveToDB(message)) {
                return new ZHResult<>(null);
            }
            long peerId = message.getTargetId();
            // When createMsgTable reports a newly created table, the first sequence is 1 and the
            // max query is skipped. Otherwise the next sequence is the current maximum plus one,
            // so a max of 41 gives 42.
            boolean newMsgTable = createMsgTable(peerId);

            // A local sequence is assigned only when the message has none (<= 0). This changes the
            // caller's message object before the insert is tried.
            if (message.getSequence() <= 0) {
                if (newMsgTable) {
                    message.setSequence(1);
                } else {
                    long maxSequence = getMaxSequence(peerId);
                    message.setSequence(maxSequence + 1);
                }
            }

            String tableName = "message" + peerId;
            try {
                long resCode = InnerProvider.insertOrReplace(getTableUri(tableName), MessageBox.save(message));
                if (resCode > 0) {

                    return new ZHResult<>(null);

                } else {

                    ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                            .content("插入消息失败,返回resCode=" + resCode + ",messageID:" + message.getId() +
                                    ",messageSequence:" + message.getSequence() + ",peerId:" + peerId));

                    return new ZHResult<>(201034, "插入一条消息失败");
                }
            } catch (Exception e) {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("插入消息异常,messageID:" + message.getId() +
                                ",messageSequence:" + message.getSequence() + ",peerId:" + peerId).stack(e));

                return new ZHResult<>(201035, "插入一条消息数据库异常");
            }
        }
    }

    @Override
    public ZHResult<Void> updateZHMessageStatus(int status, long peerId, String messageId, long serverSequence) {
        // serverSequence may be 0 or negative. In that case only the status is changed.
        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId + ",messageId:" + messageId));

            return new ZHResult<>(201036, "更新消息状态参数错误");
        }

        String tableName = "message" + peerId;
        ZHMessage zhzhMessage;

        // The stored message is read first so the published object carries the full row. If the
        // read fails, the method returns before any write.
        ZHResult<ZHMessage> messageZHResult = justQueryMsgById(peerId, messageId);
        if (messageZHResult.isSuc()) {
            zhzhMessage = messageZHResult.result();
        } else {
            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("消息状态更新获取老状态失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId + ",messageId:" + messageId));

            return new ZHResult<>(201037, "更改消息状态，获取老状态失败");
        }

        ContentValues values = new ContentValues();

        values.put("msg_status", status);

        // The in-memory message gets the new status before the write. If the update fails, this
        // object is left changed but nothing is published.
        zhzhMessage.setStatus(MsgStatus.typeOfValue(status));
        //更改消息Sequence
        if (serverSequence > 0) {

            // A positive server sequence replaces both msg_sequence and msg_datatime with the same
            // number, so 5000 gives sequence 5000 and time 5000. msg_local_sequence is written
            // back unchanged so the local order is kept.
            values.put("msg_sequence", serverSequence);
            zhzhMessage.setSequence(serverSequence);


            values.put("msg_local_sequence", zhzhMessage.getLocalSequence());

            //更新timestamp为服务端时序
            values.put("msg_datatime", serverSequence);
            zhzhMessage.setTime(serverSequence);
        }
        // Unlike the payload and sequence lookups, this filter does not skip deleted rows. It only
        // matches msg_type >= 256.
        String whereClause = "msg_id=? and " + "msg_type >= 256";
        String[] whereArgs = new String[] { messageId };

        try {
            int res = InnerProvider.update(getTableUri(tableName), values, whereClause, whereArgs);

            if (res > 0) {
                //同时更新内存中的消息状态
                zhzhMessage.setStatus(MsgStatus.typeOfValue(status));

                GodsEye.global().publish(GodsEye.possessOn(zhzhMessage));

                //当消息更新状态为删除是删除对应的附件
                if (status == MsgStatus.DELETE.getValue()) {
                    ZHResult<List<AttachmentInfo>> dbRes = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(zhzhMessage);
                    if (dbRes.isSuc()) {
                        List<AttachmentInfo> attachmentInfos = dbRes.result();

                        //批量删除本地存在的文件
                        ZHClientBlack.service(AttachmentService.class).deleteAttachments(attachmentInfos);
                    }
                }

                return new ZHResult<>(null);
            } else {

                ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                        .content("消息状态更新失败，serverSeq：" + serverSequence + ",status=" + status + ",peerId=" + peerId));

                // The same code 201037 is returned when the old row cannot be read and when no row
                // is updated.
                return new ZHResult<>(201037, "更新消息状态失败");
            }
        } catch (Exception e) {

            ZhLog.error(ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("更新消息状态异常,status=" + status + ",peerID=" + peerId +
                            ",messageID=" + messageId + ",serverSeq=" + serverSequence).stack(e));

            return new ZHResult<>(201038, "更新消息后状态数据库异常");
        }
    }
}
