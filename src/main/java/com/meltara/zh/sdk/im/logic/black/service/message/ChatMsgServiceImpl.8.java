package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UnknownPayload;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;
import com.meltara.zh.sdk.im.protocol.message.model.PublicOderDetail;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 消息发送接收服务
 */
@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {
    private static final String TAG;

    @Override
    public ZHResult<ZHMessage> queryMessageById(long peerId, String messageId) {

        if (peerId <= 0 || TextUtils.isEmpty(messageId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息参数错误，targetId="+peerId+",msgId="+messageId));
            return new ZHResult<>(201018, "查询消息参数错误");
        }

        // One table per conversation, e.g. peerId 1024 reads table message1024; peerId is checked
        // positive, so no minus sign enters the name.
        final String table = "message" + peerId;
        // Rows in DELETE status are treated as absent and yield 201016.
        String selection = "msg_id =? and msg_status != " + (int) MsgStatus.DELETE.getValue();
        String[] args = new String[]{messageId};

        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                // Type 511 is read back as UnknownPayload and 271 as MergePayload; the casts in
                // the two re-parse methods depend on this check.
                if (zhMessage.getPayload().getType() == 511) {
                    reParseUnknown(zhMessage);
                } else if (zhMessage.getPayload().getType() == 271) {
                    reParseMergedMessage(zhMessage);
                }
                return new ZHResult<>(zhMessage);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                        .content("查询消息不存在 peerId="+ peerId + " messageId=" + messageId));
                return new ZHResult<>(201016, "查询消息不存在");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息异常 peerId="+ peerId + " messageId=" + messageId)
                    .stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after an exception; every other path returns inside the try, and the
        // finally block closes the cursor on all of them.
        return new ZHResult<>(201017, "查询消息数据库异常");
    }

    /**
     * 不做消息重新解析
     */
    private ZHResult<ZHMessage> justQueryMsgById(long peerId, String messageId) {
        if (peerId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息参数错误 peerId="+ peerId + " messageId=" + messageId));
            return new ZHResult<>(201018, "查询消息参数错误");
        }

        final String table = "message" + peerId;

        // Unlike queryMessageById this also matches deleted rows and never re-parses the payload.
        String selection = "msg_id =? ";

        String[] args = new String[]{messageId};

        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            if (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                return new ZHResult<>(zhMessage);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                        .content("查询消息不存在 peerId="+ peerId + " messageId=" + messageId));
                return new ZHResult<>(201016, "查询消息不存在");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content("查询消息异常 peerId="+ peerId + " messageId=" + messageId)
                    .stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ZHResult<>(201017, "查询消息数据库异常");
    }

    /**
     * 重新解析未知消息
     */
    private void reParseUnknown(final ZHMessage zhMessage) {
        try {
            UnknownPayload unknownMessage = (UnknownPayload) zhMessage.getPayload();
            final byte[] msg = unknownMessage.data;
            // With no stored bytes there is nothing to re-parse and the row stays as is.
            if (msg == null) {
                return;
            }
            MsgParser.MsgHandler msgHandler = new MsgParser.MsgHandler() {
                @Override
                public void onMsg(Msg msg) {
                    // A 252 detail is dropped without touching the stored row.
                    if (msg.getDetail().getType() == 252) {
                        return;
                    } else if (msg.getDetail().getType() == 996) {
                        //按单据中的msgId撤回并删除本地原消息
                        PublicOderDetail readableDetail =  (PublicOderDetail) msg.getDetail();
                        if (!TextUtils.isEmpty(readableDetail.getMsgId())){
                            // The referenced message is looked up with the deleted filter, so an
                            // original already deleted is not revoked again. Its sequence is
                            // revoked, then the carrier message itself is marked deleted.
                            ZHResult<ZHMessage> zhResult = queryMessageById(msg.targetId, readableDetail.getMsgId());
                            if (zhResult.isSuc()) {
                                Map<Long, List<Long>> revokeMsgIds = new HashMap<>();
                                List<Long> delSequences = new ArrayList<>();
                                delSequences.add(zhResult.result().getSequence());
                                revokeMsgIds.put(msg.targetId, delSequences);
                                updateBatchRevoke(revokeMsgIds);
                                updateZHMessageStatus(MsgStatus.DELETE.getValue(), msg.targetId,msg.id,0);
                            }
                        }

                        return;
                    }else {
                        final ZHMessage msg_ = MessageParser.parseReceived(msg);
                        //接收回执
                        if (updateReceipt(msg_, null)) {
                            return;
                        }
                        List<AttachmentInfo> attachments = assembleReceivedMsg(msg_);
                        if (attachments == null) {
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                    .content("升级未知消息重新解析附件信息失败"));
                            return;
                        }
                        // The newly parsed message is written over the stored row only once its
                        // attachments were assembled.
                        updateZHMessage(msg_);
                    }

                }

            };
            MsgParser.parse(CinMessageReader.parse(msg), msgHandler);
        } catch (Throwable throwable) {
            StringBuilder contentBuilder = new StringBuilder();
            if (throwable instanceof CinException) {
                contentBuilder.append("【消息校验失败】");
            } else {
                contentBuilder.append("【消息解析失败】");
            }
            contentBuilder.append("尝试解析未知消息异常,").append("msgId=").append(zhMessage.getId());
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content(contentBuilder.toString())
                    .stack(throwable));
        }
    }

    /**
     * 重新解析合并消息
     */
    private void reParseMergedMessage(final ZHMessage zhMessage) {
        try {
            final MergePayload mergePayload = (MergePayload) zhMessage.getPayload();
            List<IMergePayload.MergedMessage> mergedMsgList = mergePayload.getMergedMsgList();

            // A merge with no items needs no rewrite.
            if (mergedMsgList == null || mergedMsgList.isEmpty()) {
                return;
            }

            // Each merged item decrements this once, so the payload is rewritten only after the
            // last item is handled. With items [known, unknown, known] it goes 3 to 2, then 2 to 1
            // with one item re-parsed, then 1 to 0, and the list is written because the counter is
            // above zero.
            final AtomicInteger countDown = new AtomicInteger(mergedMsgList.size());
            final AtomicInteger unKnownMsgCounter = new AtomicInteger();
            final List<IMergePayload.MergedMessage> newList = new ArrayList<>();

            for (final IMergePayload.MergedMessage mergedMessage : mergedMsgList) {
                IMsgPayload payload = mergedMessage.message.getPayload();
                if (payload.getType() == 511) {
                    final UnknownPayload unknownMessage = (UnknownPayload) payload;
                    final byte[] body = unknownMessage.data;
                    MsgParser.MsgHandler msgHandler = new MsgParser.MsgHandler() {
                        @Override
                        public void onMsg(Msg msg) {
                            // The decrement comes before any early return, so a 252 detail, a
                            // receipt or a failed attachment still counts toward zero; when such
                            // an item is the last one, the payload is not rewritten.
                            int count = countDown.decrementAndGet();

                            if (msg.getDetail().getType() == 252) {
                                return;
                            } else {
                                final ZHMessage msg_ = MessageParser.parseReceived(msg);
                                //接收回执
                                if (updateReceipt(msg_, null)) {
                                    return;
                                }
                                List<AttachmentInfo> attachments = assembleReceivedMsg(msg_);
                                if (attachments == null) {
                                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                            .content("升级合并消息重新解析附件信息失败"));
                                    return;
                                }
                                // The item object is modified in place before it is added to the
                                // new list.
                                mergedMessage.message = msg_;
                                // Only unknown items that re-parse fully are kept; those that
                                // return early above drop out of the new list.
                                newList.add(mergedMessage);
                                unKnownMsgCounter.addAndGet(1);
                                if (count == 0) {
                                    mergePayload.setMsgList(newList);
                                    updateZHMessage(zhMessage);
                                }

                            }
                        }
                    };
                    MsgParser.parse(CinMessageReader.parse(body), msgHandler);
                } else {
                    newList.add(mergedMessage);
                    int count = countDown.decrementAndGet();
                    // Without at least one re-parsed unknown item the stored merge message is left
                    // unchanged.
                    if (count == 0 && unKnownMsgCounter.get() > 0) {
                        mergePayload.setMsgList(newList);
                        updateZHMessage(zhMessage);
                    }
                }
            }
        } catch (Throwable throwable) {
            StringBuilder contentBuilder = new StringBuilder();
            if (throwable instanceof CinException) {
                contentBuilder.append("【消息校验失败】");
            } else {
                contentBuilder.append("【消息解析失败】");
            }
            contentBuilder.append("尝试解析合并消息异常,").append("msgId=").append(zhMessage.getId());
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content(contentBuilder.toString())
                    .stack(throwable));
        }
    }

    @Override
    public ZHResult<Void> updateBatchPayload(Map<Long, List<ZHMessage>> targetId2Msgs) {
        if (targetId2Msgs == null || targetId2Msgs.size() == 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                    .content("更新消息列表为空"));
            return new ZHResult<>(201084, "更新消息附件参数错误");
        }

        // Deleted rows are never rewritten.
        String selection = "msg_id=? and msg_status!= " + (int) MsgStatus.DELETE.getValue();
        boolean suc = false;
        for (long peerId : targetId2Msgs.keySet()) {
            // args and contentValues are filled in step, so entry i of each belongs to the same
            // message.
            List<String[]> args = new ArrayList<>();
            List<ContentValues> contentValues = new ArrayList<>();
            List<ZHMessage> msgs = targetId2Msgs.get(peerId);
            // The table comes from the map key; a message's own targetId is only checked to be
            // positive.
            String table = "message" + peerId;
            // The list for each key must be non-null, as this loop runs outside the try.
            for (ZHMessage zhMessage : msgs) {
                if (null == zhMessage || TextUtils.isEmpty(zhMessage.getId()) || zhMessage.getTargetId() <= 0) {
                    if (null == zhMessage) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                                .content("更新消息payload 消息为空"));
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                                .content("更新消息payload 参数错误,peerId="+ zhMessage.getTargetId() + " messageId=" + zhMessage.getId()));
                    }
                    // Skipped messages leave no entry in either list, keeping them aligned.
                    continue;
                }
                String[] arg = new String[]{zhMessage.getId()};
                ContentValues values = new ContentValues();
                //消息多媒体数据
                Record.RecordWriter writer = Record.getWriter();
                zhMessage.payload.writeTo(writer);
                // Only the serialized payload column is written; status and the other columns stay
                // untouched.
                values.put("msg_multimedia", writer.toBytes());


                args.add(arg);
                contentValues.add(values);

            }
            try {
                int row = InnerProvider.updateBatch(getTableUri(table), contentValues, selection, args);
                if (row > 0) {
                    // One peer with at least one updated row makes the whole call succeed.
                    suc = true;
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                            .content("更新消息payload失败 peerId="+ peerId));
                }

            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PAYLOAD_UPDATE)
                        .content("更新消息payload异常 peerId="+ peerId).stack(e));
            }
        }
        if (suc) {
            // On success every message in the map is published, including those of peers whose
            // update wrote no row.
            for (long key : targetId2Msgs.keySet()) {
                List<ZHMessage> msgs = targetId2Msgs.get(key);
                for (ZHMessage zhMessage : msgs) {
                    GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                }
            }
            return new ZHResult<>(null);
        } else {
            return new ZHResult<>(201085, "更新消息payload失败");
        }
    }

    @Override
    public ZHResult<Void> resetSendingMsg(long targetId) {
        if (targetId <= 0L) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("重置发送中消息状态参数错误,targetId="+targetId));
            return new ZHResult<>(201087, "重置发送中消息状态参数错误！");
        }

        final String table = "message" + targetId;
        ContentValues cv = new ContentValues();
        cv.put("msg_status", MsgStatus.FAILED.getValue());
        String selection = "msg_status = ?";
        String args[] = new String[]{String.valueOf(MsgStatus.SENDING.getValue())};
        try {
            int count = InnerProvider.update(
                    getTableUri(table),
                    cv,
                    selection + " and msg_type >= 256",
                    args);
            if (count > 0) {
                return new ZHResult<>(null);
            } else {
                // A conversation with no sending rows also returns this code, without logging.
                return new ZHResult<>(201088, "重置发送中消息状态失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("重置发送中消息状态异常").stack(e));
            return new ZHResult<>(201089, "重置发送中消息状态异常");
        }

    }

    /**
     * 删除草稿信息
     *
     * @param peerId 会话ID
     */
    @Override
    public ZHResult<Void> deleteDraftMessage(long peerId) {
        if (peerId <= 0L) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                    .content("删除会话草稿消息参数错误,targetId="+peerId));
            return new ZHResult<>(201104, "删除会话草稿消息参数错误,targetId:" + peerId);
        }

        final String table = "message" + peerId;
        final String selection = "msg_status = ? ";
        final String[] args = new String[]{String.valueOf(MsgStatus.DRAFT.getValue())};
        try {
            // Deletes every draft row of the conversation; finding none yields 201009, the same
            // code as an exception.
            int delCount = InnerProvider.delete(getTableUri(table), selection, args);
            if (delCount > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                        .content("删除草稿信息失败,targetId="+peerId));
                return new ZHResult<>(201009, "删除草稿信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                    .content("删除草稿信息失败,targetId="+peerId).stack(e));
            return new ZHResult<>(201009, "删除草稿信息失败");
        }
    }

    /**
     * 本地消息已读上报
     *
     * @param peerId    会话ID
     * @param versionId 时间点
     */
    private void updateMsgReadToVersion(long peerId, long versionId) {
        if (peerId <= 0 || versionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("同步消息已读参数错误,"+"targetId="+peerId+",versionId="+versionId));
            return;
        }
        final String table = "message" + peerId;
        ContentValues cv = new ContentValues();
        cv.put("msg_status", MsgStatus.READ.getValue());
        // msg_sequence is compared with versionId inclusively, so versionId 100 also marks the
        // message at sequence 100.
        String selection = "msg_status = ? and msg_sequence <= ? ";
        String[] args = new String[]{
                String.valueOf(MsgStatus.UNREAD.getValue()),
                String.valueOf(versionId)}; //包含该时间点
        Cursor cursor = null;
        try {
            // Rows are read before the update so the changed messages can be published; the same
            // selection and args keep both steps on the same rows.
            cursor = InnerProvider.query(
                    getTableUri(table),
                    null,
                    selection,
                    args,
                    null);
            List<ZHMessage> messages = new ArrayList<>();
            while (cursor.moveToNext()) {
                ZHMessage zhMessage = MessageBox.restore(cursor);
                messages.add(zhMessage);
            }
            // Listeners are notified only when the update changed at least one row.
            if (messages.size() > 0 && InnerProvider.update(getTableUri(table),
                    cv,
                    selection,
                    args) > 0) {
                for (ZHMessage zhMessage : messages) {
                    // The restored objects still carry UNREAD, so the status is set here to match
                    // the database before publishing.
                    zhMessage.setStatus(MsgStatus.READ);
                    // 通知消息状态更新
                    GodsEye.global().publish(GodsEye.possessOn(zhMessage));
                }
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_STATUS_UPDATE)
                    .content("同步消息已读异常").stack(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
