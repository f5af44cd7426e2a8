package com.meltara.zh.sdk.im.logic.black.service.message;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.QueryDirection;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.TaskMaker;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.MsgQueryParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Service for reading one peer's messages. Each peer has its own table named "message" + targetId,
 * so every query first builds that name from the id.
 */
@ZHService
@Observer("ChatMsgServiceImpl")
public class ChatMsgServiceImpl implements ChatMsgService, IChatMsgHandler {

    final static private String TAG;

    @Override
    public ZHResult<MsgStatus> queryMessageStatus(long targetId, String msgId) {
        // A targetId of 0 passes this check, unlike the list queries below, which require it to be
        // positive.
        if (0 > targetId || TextUtils.isEmpty(msgId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("获取消息状态参数错误"));
            return new ZHResult<>(201039, "获取消息状态参数错误");
        }

        String tableName = "message" + targetId;
        String whereClause = "msg_id=?";
        String[] whereBuf = new String[]{msgId};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereBuf, null);
            // Only the first matching row is read; if the msg_id occurs more than once, the other
            // rows are ignored.
            if (cursor.moveToNext()) {
                int statusValue = cursor.getInt(cursor.getColumnIndex("msg_status"));
                MsgStatus status = MsgStatus.typeOfValue(statusValue);
                return new ZHResult<>(status);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("获取消息状态查无结果 " +
                        "messageId:" + msgId + " peerId:" + targetId));
                return new ZHResult<>(201040, "获取消息状态查无结果");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGES_SUBTYPE_MESSAGE_STATUS_GET).content("查询消息状态异常,errorMsg：" + Log.getStackTraceString(e) + tableName + "peerId=" + targetId + " messageId=" + msgId).stack(e));
            return new ZHResult<>(201041, "获取消息状态数据库错误");
        } finally {
            // The cursor is closed on every path, including the early returns inside the try.
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Long> queryMsgLocalSeqById(long targetId, String msgId) {
        if (0 > targetId || TextUtils.isEmpty(msgId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("获取消息本地顺序参数错误"));
            return new ZHResult<>(201058, "获取消息本地顺序参数错误");
        }

        String tableName = "message" + targetId;
        String whereClause = "msg_id =? ";
        String[] whereBuf = new String[]{msgId};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getTableUri(tableName), null, whereClause, whereBuf, null);
            // The caller uses this sequence as the anchor point for paged queries, so the value
            // must be the msg_local_sequence column unchanged.
            if (cursor.moveToNext()) {
                long seq = cursor.getLong(cursor.getColumnIndex("msg_local_sequence"));
                return new ZHResult<>(seq);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("获取消息本地顺序查无结果 " +
                        "messageId:" + msgId + " peerId:" + targetId));
                return new ZHResult<>(201056, "获取消息本地顺序查无结果");
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_SEQUENCE_GET).content("查询消息状态异常,errorMsg：" + Log.getStackTraceString(e) + tableName + "peerId=" + targetId + " messageId=" + msgId).stack(e));
            return new ZHResult<>(201057, "获取消息本地顺序数据库错误");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<List<ZHMessage>> queryTopMessage(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201112, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        long count = msgQueryParam.count;
        List<Integer> payloadType = msgQueryParam.payloadType;
        List<MsgStatus> status = msgQueryParam.status;
        if (0 >= targetId) {
            return new ZHResult<>(201112, "根据查询条件查询消息参数错误");
        }

        String tableName = "message" + targetId;
        Cursor cursor = null;

        if (!ProviderExecSQL.tableIsExist(null,tableName)) {
            return new ZHResult<>(201115, "按条件查询消息不存在");
        }

        String messageTableName = "message" + targetId;
        List<ZHMessage> messageList = new ArrayList<>();

        ImSelection selection = new ImSelection(getTableUri(messageTableName))
                .orderBy("msg_datatime", "msg_id")
                .limit((int) count);
        // When payload types are given, no status filter is added, so deleted rows can come back
        // from the database. The loop below drops them instead.
        if (payloadType == null) {
            createStatus(selection, status);
        } else {
            selection = selection.and().addEquals("msg_type", payloadType.toArray());
        }
        try {
            cursor = selection.query(null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    if (item != null && item.getStatus() != MsgStatus.DELETE) {
                        ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                        messageList.add(item);
                    }

                }
            }

            if (messageList.size() > 0) {
                return new ZHResult<>(messageList);
            } else {
                // An empty result is an error code with an empty message, not a successful empty
                // list.
                return new ZHResult<>(201113, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201114, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<List<ZHMessage>> queryMessagesByDateList(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201108, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        long fromTime = msgQueryParam.fromTime;
        long toTime = msgQueryParam.toTime;
        List<Integer> payloadType = msgQueryParam.payloadType;
        List<MsgStatus> status = msgQueryParam.status;
        // fromTime equal to toTime is allowed and selects a single instant, because the range is
        // inclusive.
        if (0 >= targetId || fromTime > toTime) {
            return new ZHResult<>(201108, "根据查询条件查询消息参数错误");
        }

        String tableName = "message" + targetId;
        Cursor cursor = null;

        if (!ProviderExecSQL.tableIsExist(null,tableName)) {
            return new ZHResult<>(201111, "按条件查询消息不存在");
        }

        String messageTableName = "message" + targetId;

        ImSelection selection = new ImSelection(getTableUri(messageTableName))
                .addBetweenAnd("msg_datatime", String.valueOf(fromTime), String.valueOf(toTime))
                .and();
        // Here createStatus always runs. A null status list becomes every status except DELETE, so
        // deleted rows are excluded in SQL as well as in the loop.
        createStatus(selection, status);
        if (payloadType != null && payloadType.size() > 0) {
            selection = selection.and();
            createPayloadType(selection, payloadType);
        }
        // one row per calendar day
        selection = (ImSelection) selection.groupBy("strftime('%Y-%m-%d',msg_datatime/1000,'unixepoch')")
                .orderBy("msg_datatime", "msg_id");

        List<ZHMessage> messageList = new ArrayList<>();

        try {
            // In SQLite, when a query has a single min() aggregate, the bare "*" columns come from
            // the row holding that minimum. Each day therefore yields its earliest message.
            final String[] GROUPBY_COLS = {"*", " min ( msg_datatime )"};
            cursor = selection.query(GROUPBY_COLS);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    if (item != null && item.getStatus() != MsgStatus.DELETE) {
                        ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                        messageList.add(item);
                    }
                }
            }

            if (messageList.size() > 0) {
                return new ZHResult<>(messageList);
            } else {
                return new ZHResult<>(201109, "");
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201110, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<List<ZHMessage>> queryMessagesByParam(MsgQueryParam msgQueryParam) {
        if (msgQueryParam == null) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        long targetId = msgQueryParam.targetId;
        int count = msgQueryParam.count;

        if (0 >= targetId) {
            return new ZHResult<>(201059, "根据查询条件查询消息参数错误");
        }
        if (!ProviderExecSQL.tableIsExist(null,"message" + targetId)) {
            return new ZHResult<>(201076, "按条件查询消息不存在");
        }

        List<Integer> payloadType = msgQueryParam.payloadType;
        String achorMsgId = msgQueryParam.achorMsgId;
        boolean isContainAchorMsg = msgQueryParam.isContainAchorMsg;
        QueryDirection queryDir = msgQueryParam.queryDir;
        long toTime = msgQueryParam.toTime;
        long fromTime = msgQueryParam.fromTime;
        List<MsgStatus> status = msgQueryParam.status;
        long senderId = msgQueryParam.senderId;

        if (null == queryDir) {
            queryDir = QueryDirection.FORWARD;
        }

        //先获取筛选出基准消息的消息序列号 然后再筛选
        long seqLocalId;
        if (!TextUtils.isEmpty(achorMsgId)) {
            ZHResult<Long> result = queryMsgLocalSeqById(targetId, achorMsgId);
            if (result.isSuc()) {
                seqLocalId = result.result();
            } else {
                return new ZHResult<>(201060, "获取基准消息消息序列错误");
            }
        } else {
            // With no anchor, paging starts at the newest message and always runs backward,
            // whatever direction was requested.
            seqLocalId = getMaxLocalSeq(targetId);
            queryDir = QueryDirection.BACKWARD;
        }

        List<ZHMessage> messageList = new ArrayList<>();
        String tableName = "message" + targetId;
        ImSelection selection = new ImSelection(getTableUri(tableName))
                .addEquals("msg_local_sequence", new String[]{String.valueOf(seqLocalId)});
        // A count of 0 means no limit. Both the anchor query and the follow-up query share this
        // ordering and direction.
        createQueryOrder(selection, count, queryDir);

        MsgDirection direction = msgQueryParam.msgDirection;

        createQueryBuf(selection, fromTime, toTime, status, payloadType, senderId, direction);

        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ZHMessage item = MessageBox.restore(cursor);
                    // When the anchor is to be excluded, reaching it ends this first pass. Rows
                    // after it are not read, and the second query supplies the rest.
                    if (!isContainAchorMsg && item.getId().equals(achorMsgId)) {
                        break;
                    }
                    ZLog.D("msg query result:" + item.getId() + "," + item.getLocalSequence() + "," + item.getSenderId() + "," + item.getStatus());
                    messageList.add(item);
                }
            }

            // The remaining quota is filled from the rows next to the anchor. For example, count
            // 20 with the anchor row found gives a follow-up limit of 19. A count of 0 keeps the
            // follow-up unlimited.
            if (count == 0 || messageList.size() < count) {
                int newCount = count;
                if (count != 0) {
                    newCount = count - messageList.size();
                }
                ImSelection bufSelection = new ImSelection(getTableUri(tableName));
                createQueryOrder(bufSelection, newCount, queryDir);
                // The bounds are strict, so the anchor row is never returned twice.
                if (queryDir == QueryDirection.FORWARD) {
                    bufSelection = bufSelection.addGreaterThan("msg_local_sequence", seqLocalId);
                }
                if (queryDir == QueryDirection.BACKWARD) {
                    bufSelection = bufSelection.addLessThan("msg_local_sequence", seqLocalId);
                }
                direction = msgQueryParam.msgDirection;
                createQueryBuf(bufSelection, fromTime, toTime, status, payloadType, senderId, direction);
                // The first cursor is closed before it is replaced. The finally block then closes
                // only the second one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = bufSelection.query(null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ZHMessage item = MessageBox.restore(cursor);
                        if (item != null) {
                            messageList.add(item);
                        }
                    }
                }

            }

            if (messageList.size() > 0) {
                // Payload types 511 and 271 are re-parsed on a background task. The result is
                // returned without waiting for it.
                TaskMaker.create(new Runnable() {
                    @Override
                    public void run() {
                        for (ZHMessage item : messageList) {
                            if (item.getPayload().getType() == 511) {
                                reParseUnknown(item);
                            } else if (item.getPayload().getType() == 271) {
                                reParseMergedMessage(item);
                            }
                        }
                    }
                }).listen(null);

                // Backward queries are read newest first. Reversing the list gives the caller
                // ascending order in both directions.
                if (queryDir == QueryDirection.BACKWARD) {
                    Collections.reverse(messageList);
                }
                return new ZHResult<>(messageList);
            } else {
                return new ZHResult<>(201061, "按条件查询消息不存在");
            }

        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("按条件查询消息数据库异常").stack(e));
            return new ZHResult<>(201062, "按条件查询消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //---------------查询消息-------------------------

    private void createQueryOrder(ImSelection selection, int count, QueryDirection queryDir) {
        // FORWARD sorts ascending by sequence, then time, then id. BACKWARD uses the same keys in
        // descending order.
        if (queryDir == QueryDirection.FORWARD) {
            selection = selection.orderBy("msg_local_sequence",
                    "msg_datatime",
                    "msg_id");
        }
        if (queryDir == QueryDirection.BACKWARD) {
            selection = selection.orderBy("msg_local_sequence", true)
                    .orderBy("msg_datatime", true)
                    .orderBy("msg_id", true);
        }

        // A count of zero or below adds no limit clause.
        if (count > 0) {
            selection = selection.limit(count);
        }
    }

    private void createStatus(ImSelection selection, List<MsgStatus> statuses) {
        // The caller's list is modified in place: DELETE is removed from it. Callers that pass
        // their own list will see it change.
        if (statuses != null) {
            statuses.remove(MsgStatus.DELETE);
        } else {
            statuses = new ArrayList<>();
            statuses.add(MsgStatus.NEW);
            statuses.add(MsgStatus.DRAFT);
            statuses.add(MsgStatus.SENDING);
            statuses.add(MsgStatus.FAILED);
            statuses.add(MsgStatus.SUCCESS);
            statuses.add(MsgStatus.UNREAD);
            statuses.add(MsgStatus.READ);
            statuses.add(MsgStatus.REVOKED);
        }

        // If the list becomes empty after DELETE is removed, no status condition is added at all,
        // so rows of every status match.
        if (statuses.size() > 0) {
            List<Integer> statusIntList = new ArrayList<>();
            for (MsgStatus statusItem : statuses) {
                statusIntList.add(statusItem.getValue());
            }
            selection = selection.addEquals("msg_status", statusIntList.toArray());
        }
    }

    private void createPayloadType(ImSelection selection, List<Integer> payloadTypes) {
        if (payloadTypes == null || payloadTypes.size() == 0) {
            return;
        }
        selection = selection.addEquals("msg_type", payloadTypes.toArray());
    }

    private void createQueryBuf(ImSelection selection, long fromDataTime, long toDataTime, List<MsgStatus> statuses, List<Integer> payloadTypes, long senderId, MsgDirection direction) {
        // Both time bounds are exclusive, and a value of 0 or below turns the bound off. This
        // differs from the inclusive BETWEEN used in queryMessagesByDateList.
        if (fromDataTime > 0) {
            selection = selection.and().addGreaterThan("msg_datatime", fromDataTime);
        }
        if (toDataTime > 0) {
            selection = selection.and().addLessThan("msg_datatime", toDataTime);
        }
        if (statuses != null && statuses.size() > 0) {
            selection = selection.and();
            createStatus(selection, statuses);
        }
        if (payloadTypes != null && payloadTypes.size() > 0) {
            selection = selection.and();
            createPayloadType(selection, payloadTypes);
        }
        if (senderId > 0) {
            selection = selection.and().addEquals("msg_id", new String[]{String.valueOf(senderId)});
        }
        // A null direction matches messages of both directions.
        if (direction != null) {
            selection = selection.and().addEquals("msg_direction", new String[]{String.valueOf(direction.getValue())});
        }
    }
}
