/*
 * Stores pass-through messages that the router delivers in a per-channel table reached through a
 * content URI, and serves queries and deletes over that table. Online messages are parsed,
 * inserted one at a time and announced as an ExternalReceiveEvent marked not offline. Offline
 * batches are parsed, bulk inserted and announced as one event carrying the whole parsed list. The
 * table is created on login success and again before every insert, so inserts do not depend on the
 * login event having fired. When the IM layer reports initialisation finished, rows older than
 * three days are purged through getAllMessages and deleteExternalMessages.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.base.ZhBaseSelection;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.ExternalMsgService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IExternalHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 
 * 类描述： 透传消息接收处理实现类
 */
@Observer("ExternalMsgReceiveServiceImpl")
@ZHService
public class ExternalMsgReceiveServiceImpl
        implements ExternalMsgService, com.meltara.zh.sdk.im.logic.black.service.dispatch.IExternalHandler {

    /**
     * Both subscriptions are bound to this instance, so the handlers below only fire once the
     * service has been constructed; the login filter is a LoginEvent built with CONNECT_SUCCESS.
     */
    public ExternalMsgReceiveServiceImpl() {
        // 注册分发路由
        ServiceRouter.registerHandler(IExternalHandler.class, this);
        // 订阅登录成功消息
        GodsEye.global().watch(GodsEye.focusOn(new LoginEvent(LoginStatus.CONNECT_SUCCESS))).assignTo(this);
        // 订阅系统通知消息
        GodsEye.global().watch(GodsEye.focusOn(SystemNoticeEvent.class)).assignTo(this);
    }

    @ActionToken(action = "*")
    void onLoginSuc(LoginEvent event) {
        // createExternalTable does nothing when the table already exists, so repeated logins are
        // harmless.
        createExternalTable();
    }

    @ActionToken(action = "*")
    void onToFront(SystemNoticeEvent event) {
        SystemNotice notice = event.getNotice();
        // Only the IM_INIT_OK notice triggers the cleanup; every other notice is ignored.
        if (SystemNotice.IM_INIT_OK.equals(notice)) {
            List<String> list = null;
            // A failed result (no table, empty table or query exception) leaves list null, so
            // nothing is deleted.
            ZHResult<List<ZHMessage>> rest = (ZHResult<List<ZHMessage>>) getAllMessages();
            if (rest.isSuc()) {
                List<ZHMessage> tlist = rest.result();
                if (tlist != null && tlist.size() > 0) {
                    list = new ArrayList<String>();
                    long currentTime = System.currentTimeMillis();
                    for (ZHMessage msg : tlist) {
                        // Threshold is 1000*60*60*24*3 = 259,200,000 ms, three days; a message
                        // stamped T is collected once now exceeds T + 259,200,000, so one exactly
                        // three days old is kept.
                        if (currentTime - msg.getTime() > (long) 1000 * 60 * 60 * 24 * 3) {
                            list.add(msg.getId());
                        }
                    }
                }
            }
            // Old messages are removed in one batch call, and only when at least one qualifies.
            if (list != null && list.size() > 0) {
                deleteExternalMessages(list);
            }
        }
    }

    /**
     * 实时消息处理
     */
    @Override
    public boolean onMsgOnline(Msg msg) {
        // The message is stored before anything is published, so listeners only hear about rows
        // that were written.
        final ZHMessage zmsg = MessageParser.parseReceived(msg);
        boolean result = this.insertMsg(zmsg);
        // Both branches log a MESSAGE business event of subtype 01 for the message id; the result
        // field is 1 on success and 0|4 on failure.
        if (result) {
            ExternalReceiveEvent event = new ExternalReceiveEvent();
            event.setOffline(false);
            event.setMsg(zmsg);
            GodsEye.global().publish(GodsEye.possessOn(event));
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("01").target(zmsg.getId())
                    .param(MsgLogUtil.getMessageParams(zmsg)).result("1"));
        } else {
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                    .subType("01").target(zmsg.getId())
                    .param(MsgLogUtil.getMessageParams(zmsg)).result("0|4"));
        }
        // False covers both a non-positive row id and an exception inside insertMsg.
        return result;
    }

    /**
     * 离线消息处理
     */
    @Override
    public List<String> onMsgOffline(boolean hasMore, List<Msg> msgs) {
        // The parsed list keeps input order and is later handed to the event whole, including
        // messages whose insert failed.
        List<ZHMessage> list = new ArrayList<ZHMessage>();
        for (Msg msg : msgs) {
            list.add(MessageParser.parseReceived(msg));
        }
        // Holds the ids counted as failed: all ids when insertBatch returned null, otherwise the
        // msg_id values of the ContentValues it returned.
        List<String> result = insertBatchMsg(list);
        if (result != null && !result.isEmpty()) {
            for (ZHMessage msg : list) {
                // Ids found in result log subtype 02 with result 0|4, the others with 1; this
                // per-message logging runs only when result is non-empty.
                if (result.contains(msg.getId())) {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("02").target(msg.getId())
                            .param(MsgLogUtil.getMessageParams(msg)).result("0|4"));
                } else {
                    ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                            .subType("02").target(msg.getId())
                            .param(MsgLogUtil.getMessageParams(msg)).result("1"));
                }
            }
        }
        // The offline event is published whatever the number of successful inserts.
        ExternalReceiveEvent event = new ExternalReceiveEvent();
        event.setOffline(true);
        event.setMsgList(list);
        GodsEye.global().publish(GodsEye.possessOn(event));
        return result;
    }

    @Override
    public Result<List<ZHMessage>> getAllMessages() {
        final ContentResolver accountNumber = null;
        Cursor cursor = null;
        // This name must match the one built in createExternalTable and the path in
        // getExternalUri.
        String tablename = "message" + EXTERNAL_TAIL;
        // A missing table returns the same code 201095 as an empty one, so callers cannot tell the
        // two cases apart.
        if (!ProviderExecSQL.tableIsExist(accountNumber, tablename)) {
            return new ZHResult<List<ZHMessage>>(201095, "查询透传消息为空");
        }
        List<ZHMessage> tlist = new ArrayList<ZHMessage>();
        try {
            // Reads every row with no selection or ordering; MessageBox.restore rebuilds each row
            // into a ZHMessage.
            cursor = InnerProvider.query(getExternalUri(), null, null, null, null);
            while (cursor.moveToNext()) {
                tlist.add(MessageBox.restore(cursor));
            }
            if (tlist.size() > 0) {
                return new ZHResult<List<ZHMessage>>(tlist);
            } else {
                return new ZHResult<List<ZHMessage>>(201095, "查询透传消息为空");
            }
        } catch (Exception e) {
            // Any exception while reading yields 201096; the finally block still closes the
            // cursor.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_QUERY_MSGS).content("查询透传消息异常").stack(e));
            return new ZHResult<List<ZHMessage>>(201096, "查询透传消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Result<ZHMessage> getMsgById(String messageId) {
        // msg_id is the table's primary key, so at most one row can match and only the first is
        // read.
        String select = "msg_id =? ";
        String x[] = new String[] {messageId};
        Cursor cursor = null;
        try {
            cursor = InnerProvider.query(getExternalUri(), null, select, x, null);
            if (cursor.moveToNext()) {
                ZHMessage msg = MessageBox.restore(cursor);
                return new ZHResult<ZHMessage>(msg);
            }
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content(new StringBuilder().append("查询透传不存在  ").append("messageId=").append(messageId).toString()));
            // No matching row gives 201093, while a query exception gives 201094.
            return new ZHResult<ZHMessage>(201093, "查询透传消息不存在");
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID)
                    .content(new StringBuilder().append("查询透传消息异常  ").append("messageId=").append(messageId).toString())
                    .stack(e));
            return new ZHResult<ZHMessage>(201094, "查询透传消息数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Result<Void> deleteAllMessages() {
        try {
            // A null selection deletes every row of the table.
            final int row = InnerProvider.delete(getExternalUri(), null, null);
            // Deleting zero rows, for example on an already empty table, is reported as failure
            // 201097 rather than success.
            if (row > 0) {
                return new ZHResult<Void>((Void) null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG).content("删除所有透传消息失败"));
                return new ZHResult<Void>(201097, "删除所有透传消息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG).content("删除所有透传消息异常").stack(e));
            return new ZHResult<Void>(201098, "删除所有透传消息异常");
        }
    }

    /**
     * 批量删除透传消息
     * @param mids
     */
    @Override
    public ZHResult<Void> deleteExternalMessages(List<String> mids) {
        // A null or empty id list skips the database and returns 201116.
        if (mids != null && mids.size() > 0) {
            ZhBaseSelection<ImSelection> where = new ImSelection(getExternalUri());
            // All ids go into one addEquals on msg_id and are removed in a single delete; any
            // exception returns 201117.
            try {
                where.addEquals("msg_id", mids.toArray()).delete();
                return new ZHResult<Void>((Void) null);
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_DELETE_MSG).content("批量删除透传消息异常").stack(e));
                return new ZHResult<Void>(201117, "批量删除透传消息异常");
            }
        }
        return new ZHResult<Void>(201116, "批量删除透传消息，参数错误");
    }

    private boolean insertMsg(ZHMessage msg) {
        // peerId is read only for the failure log text.
        long peerId = msg.getTargetId();
        // Creating the table here lets online inserts work even before the login handler has run.
        createExternalTable();
        long rowId = 0;
        try {
            ContentValues values = MessageBox.save(msg);
            rowId = InnerProvider.insertOrReplace(getExternalUri(), values);
            // A returned row id of zero or less counts as failure and is logged with the message
            // id, sequence and peer id.
            if (rowId > 0) {
                return true;
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                        .content(new StringBuilder().append("插入透传消息失败").append(",返回resCode=").append(rowId).append(",messageID:")
                                .append(msg.getId()).append(",messageSequence:").append(msg.getSequence()).append(",peerId:")
                                .append(peerId).toString()));
                return false;
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT)
                    .content(new StringBuilder().append("插入透传消息异常").append(",messageID:").append(msg.getId()).append(",messageSequence:")
                            .append(msg.getSequence()).append(",peerId:").append(peerId).toString())
                    .stack(e));
            return false;
        }
    }

    private List<String> insertBatchMsg(List<ZHMessage> list) {
        // The map holds a single entry keyed by the external URI, whose list is filled in input
        // order.
        Map<Uri, List<ContentValues>> batchValues = new HashMap<Uri, List<ContentValues>>();
        batchValues.put(getExternalUri(), new ArrayList<ContentValues>());
        List<String> fails = new ArrayList<>();
        for (ZHMessage msg : list) {
            // Every id starts out as failed, so if insertBatch returns null the whole batch is
            // reported back as failed.
            fails.add(msg.getId());
            batchValues.get(getExternalUri()).add(MessageBox.save(msg));
        }
        // The table is ensured after the values are built and before the bulk insert, as insertMsg
        // does for single inserts.
        createExternalTable();
        List<ContentValues> cvlist = InnerProvider.insertBatch(batchValues, 5);
        // A non-null list replaces fails with the msg_id of each returned row; for three messages
        // with one returned row, fails ends with that one id, and an empty list reports none.
        if (cvlist != null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT).content("批量插入离线透传消息存在失败"));
            fails.clear();
            for (ContentValues cv : cvlist) {
                fails.add(cv.getAsString("msg_id"));
            }
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT).content("批量插入离线透传消息全部失败"));
        }
        return fails;
    }

    /**
     * Shared suffix of the table name and the URI path: "_external" plus the channel id, giving
     * each channel its own table.
     */
    private static final String EXTERNAL_TAIL = "_external" + GlobalConf.CHANNEL_ID;

    private boolean createExternalTable() {
        String tbname = "message" + EXTERNAL_TAIL;
        // Returns true only when the table was absent and the CREATE was issued; IF NOT EXISTS
        // keeps the statement harmless if the table appears between the check and execSQL.
        if (!ProviderExecSQL.tableIsExist(null, tbname)) {
            // The %s slot receives EXTERNAL_TAIL, producing the same name as tbname; msg_id is the
            // primary key and message_listen and message_at default to 0.
            String sql = String.format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT PRIMARY KEY,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,msg_senderUserId INT64);",
                    EXTERNAL_TAIL);
            ProviderExecSQL.execSQL(null, sql);
            return true;
        }
        return false;
    }

    private Uri getExternalUri() {
        // The path ends in the table name, so the URI and the table stay tied through
        // EXTERNAL_TAIL.
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/message" + EXTERNAL_TAIL);
    }
}
