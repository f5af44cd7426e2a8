package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.lang.ListUtils;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Message storage keeps one table per conversation, named "message" plus the target id, so target
 * 42 uses table message42.
 */
@Observer("ChatMsgServiceImpl")
@ZHService
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {


    @Override
    public ZHResult<List<ZHMessage>> insertBatchMsg(Map<Long, List<ZHMessage>> batchMsgMap, int ignoreOrReplace) {

        // A null or empty map is rejected with 201071 before any table is touched.
        if (batchMsgMap != null && batchMsgMap.size() > 0) {
            Map<Uri, List<ContentValues>> batchValuesMap = new HashMap<Uri, List<ContentValues>>();
            for (Long targetId : batchMsgMap.keySet()) {
                String tableName = "message" + targetId;

                Uri uri = getTableUri(tableName);
                // The per-target table must exist before the batch insert reaches its Uri.
                createMsgTable(targetId);
                List<ContentValues> contentValues = new ArrayList<>();
                // The list is registered before it is filled. The map holds the same list object,
                // so later additions reach the insert.
                batchValuesMap.put(uri, contentValues);
                List<ZHMessage> msgList = batchMsgMap.get(targetId);
                // Each map value must be non-null, because the for-each throws on a null list.
                for (ZHMessage msg : msgList) {
                    contentValues.add(MessageBox.save(msg));
                }
            }
            // A null return counts as every insert failing. Otherwise the list holds only the rows
            // that failed, and an empty list means all were stored.
            List<ContentValues> failContentValues = InnerProvider.insertBatch(batchValuesMap, ignoreOrReplace);
            if (failContentValues == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content("批量插入消息全部失败"));
                return new ZHResult<List<ZHMessage>>(201072, "批量插入消息全部失败！");
            }
            List<ZHMessage> failMsgList = new ArrayList<>();
            for (ContentValues failValue : failContentValues) {
                failMsgList.add(MessageBox.createZHMessage(failValue));
            }
            // A successful result carries the failed messages, not the inserted ones.
            return new ZHResult<List<ZHMessage>>(failMsgList);
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                    .content("批量插入消息参数为空"));
            return new ZHResult<List<ZHMessage>>(201071, "批量插入消息参数错误！");
        }
    }

    @Override
    public ZHResult<Void> deleteMsgTable(long targetId) {
        // Only positive target ids name a message table. Zero or negative ids are refused before
        // any attachment or table work.
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息表参数错误：targetId:" + targetId));
            return new ZHResult<Void>(201078, "删除消息表参数错误");
        }
        try {
            // Attachments are found by querying the table's messages, so they must be removed
            // before the table is dropped. If removal fails, the table is kept.
            ZHResult<Void> deleteBack = deleteTargetAttachment(targetId, true);
            if (!deleteBack.isSuc()) {
                return new ZHResult<Void>(201079, "删除表失败");
            }
            ProviderExecSQL.deleteTable("message" + targetId);
            return new ZHResult<Void>(null);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG)
                    .content("删除消息表异常").stack(e));
            return new ZHResult<Void>(201080, "删除消息表失败！");
        }
    }

    /**
     * Errors are logged and swallowed, so a failed query returns a partial or empty list. Callers
     * then find no attachments and carry on.
     */
    private List<ZHMessage> queryAllMessages(long targetId) {
        List<ZHMessage> msgList = new ArrayList<>();
        String tableName = "message" + targetId;
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, null,
                    null, null);
            while (cursor.moveToNext()) {
                msgList.add(MessageBox.restore(cursor));
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS)
                    .content("查询消息表异常").stack(e).level(ErrLevel.ERROR));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return msgList;
    }

    /**
     * With isAll false, drafts are skipped so their attachments survive alongside the drafts that
     * deleteMessagesWithoutDraft keeps.
     */
    private ZHResult<Void> deleteTargetAttachment(long targetId, boolean isAll) {
        List<ZHMessage> msgList = queryAllMessages(targetId);
        List<AttachmentInfo> attachmentInfoList = new ArrayList<>();
        if (isAll) {
            for (ZHMessage msg : msgList) {
                ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                if (zhResult.isSuc()) {
                    attachmentInfoList.addAll(zhResult.result());
                }
            }
        } else {
            for (ZHMessage msg : msgList) {
                if (msg.getStatus() != MsgStatus.DRAFT) {
                    ZHResult<List<AttachmentInfo>> zhResult = ZHClientBlack.service(AttachmentService.class).queryMessageAttachments(msg);
                    if (zhResult.isSuc()) {
                        attachmentInfoList.addAll(zhResult.result());
                    }
                }
            }
        }
        // Having no attachments to delete counts as success.
        if (!ListUtils.isNullorEmpty(attachmentInfoList)) {
            return ZHClientBlack.service(AttachmentService.class).deleteAttachments(attachmentInfoList);
        }
        return new ZHResult<Void>(null);
    }

    @Override
    public ZHResult<Integer> getUnReadMsgCount(long targetId) {
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                    .content("查询会话未读消息数参数错误 targetId:" + targetId));
            return new ZHResult<Integer>(201066, "查询会话未读消息数参数错误");
        }
        String tableName = "message" + targetId;
        Cursor cursor = null;
        String[] projection = new String[]{"count(*)"};
        // The status is matched by its integer value in raw SQL.
        String selection = "msg_status = " + (int) MsgStatus.UNREAD.getValue();
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, selection,
                    null, null);
            int unReadCount;
            // A count(*) query normally yields exactly one row, so a missing row is reported as
            // failure 201067.
            if (cursor.moveToNext()) {
                unReadCount = cursor.getInt(0);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                        .content("查询会未读消息数失败:" + targetId));
                return new ZHResult<Integer>(201067, "获取未读消息数失败");
            }
            return new ZHResult<Integer>(unReadCount);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                    .content("获取未读消息数异常 targetId:" + targetId).stack(e));
            return new ZHResult<Integer>(201068, "获取未读消息数异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Integer> getMsgCount(long targetId) {
        if (targetId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                    .content("查询会话消息数参数错误 targetId:" + targetId));
            return new ZHResult<Integer>(201066, "查询会话消息数参数错误");
        }
        String tableName = "message" + targetId;
        Cursor cursor = null;
        String[] projection = new String[]{"count(*)"};
        try {
            cursor = InnerProvider.query(getTableUri(tableName), projection, null,
                    null, null);
            int msgCount;
            if (cursor.moveToNext()) {
                msgCount = cursor.getInt(0);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                        .content("查询会话消息数失败:" + targetId));
                return new ZHResult<Integer>(201067, "获取会话消息数失败");
            }
            return new ZHResult<Integer>(msgCount);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_MESSAGES_QUERY)
                    .content("获取会话消息数异常 targetId:" + targetId).stack(e));
            return new ZHResult<Integer>(201068, "获取会话消息数异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Void> deleteMessagesWithoutDraft(long targetId) {
        if (targetId <= 0) {
            return new ZHResult<Void>(201103, "删除会话所有消息会话id错误 targetId:" + targetId);
        }

        // Attachments go first, while the rows that point to them can still be queried. An
        // attachment failure leaves every message in place.
        ZHResult<Void> deleteBack = deleteTargetAttachment(targetId, false);
        if (!deleteBack.isSuc()) {
            return new ZHResult<Void>(201101, "删除会话所有消息附件时失败");
        }
        String tableName = "message" + targetId;
        // Drafts are kept and every other status is deleted.
        String selection = "msg_status != " + (int) MsgStatus.DRAFT.getValue();
        try {
            int deleteCount = InnerProvider.delete(getTableUri(tableName),
                    selection, null);
            // A delete count of zero is treated as failure. A table holding only drafts, or no
            // rows at all, returns 201101.
            if (deleteCount <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                        .content("删除会话所有消息失败！"));
                return new ZHResult<Void>(201101, "删除会话所有消息失败");
            }
            return new ZHResult<Void>(null);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                    .content("删除会话所有消息异常！").stack(e));
            return new ZHResult<Void>(201102, "删除会话所有消息异常");
        }
    }
}
