/*
 * Public SessionService calls check their input, change the session table through InnerProvider
 * and return a ZHResult with error codes in the 2040xx range. The event handlers registered in the
 * constructor apply message, profile, list and login changes to the same rows. Reads go through
 * querySession, querySessionById and querySessions, which maps each cursor row with readSession.
 * Writes build ContentValues with toValues or single columns and go through updateColumns with a
 * peerid=? filter. Where this class sets the last message or unread count itself, it takes them
 * from ChatMsgService's getLastMsg and getUnReadMsgCount. onMsgReceive, onMsgUpdate, onLogined,
 * updateName and the draft, last-message and unread methods are synchronized on this instance, so
 * their read-modify-write steps do not interleave with each other.
 */
package com.meltara.zh.sdk.im.logic.black.service.session;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.base.ZhBaseProvider;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.payloads.IImageTextEntity;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.api.session.constant.SessionChangeType;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.SessionTable;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.AtTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.BillPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.FileLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.ImageTextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.InnerNotifyPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.OrderPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicForwardPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.RedPacketPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.WebLinkPayload;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.SessionChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.session.event.SessionChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Keeps the conversation list in the per-user session table, one row per target (peerid). The
 * last message and the unread count of a row follow the target's message table: they are written
 * here whenever a message arrives or changes, and the unread count is always the number of unread
 * rows in that table. A row created or deleted is announced in a SessionChangeEventList, and every
 * changed row is published as its ZHSession, so watchers of one target id see it.
 */
@ZHService
@Observer("SessionServiceImpl")
public class SessionServiceImpl implements SessionService {

    /**
     * Sessions with the latest activity, message or draft, come first.
     */
    private static final String ORDER_BY_TIME = "max(msg_time, draft_time) desc";

    public SessionServiceImpl() {
        // Messages received or changed keep the last message and unread count current; profile
        // and list changes of the targets keep names current and drop sessions of groups left and
        // accounts unfollowed.
        GodsEye.global().watch(GodsEye.focusOn(MsgReceiveEvent.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(ZHMessage.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(ZHUser.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(ZHGroup.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(ZHPublic.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(GroupChangeEventList.class)).assignTo(this);
        GodsEye.global().watch(GodsEye.focusOn(PublicChangeEventList.class)).assignTo(this);
        // onLogined reads nothing from the event, so when it runs is decided only by this watch on
        // a connect-success LoginEvent.
        GodsEye.global().watch(GodsEye.focusOn(new LoginEvent(LoginStatus.CONNECT_SUCCESS))).assignTo(this);
    }

    @Override
    public ZHResult<Void> createSession(ZHSession sessionInfo) {
        // Zero and negative ids are rejected before any lookup, with code 204001.
        if (sessionInfo == null || sessionInfo.getTargetId() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_CREATE)
                    .content("创建会话参数错误"));
            return new ZHResult<>(204001, "创建会话参数错误");
        }
        long targetId = sessionInfo.getTargetId();
        if (sessionInfo.getTargetType() == null) {
            // The type is derived from the id so that queryTargetName below has a type to choose
            // the profile lookup.
            sessionInfo.setTargetType(MsgUtil.getTypeFromId(targetId));
        }
        if (TextUtils.isEmpty(sessionInfo.getName())) {
            // An empty name is looked up in the local user, group or public profile, and can still
            // end up as "" when no profile is stored.
            sessionInfo.setName(queryTargetName(targetId, sessionInfo.getTargetType()));
        }
        // A conversation can already have messages, for example after its session was deleted, so
        // the last message and unread count are taken from its message table.
        fillLastMsg(sessionInfo);
        fillUnreadCount(sessionInfo);
        try {
            // No existing row is checked for first. A non-positive row id or an exception is
            // reported as 204002, and nothing is published.
            long rowId = InnerProvider.insert(SessionTable.CONTENT_URI, toValues(sessionInfo));
            if (rowId <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_CREATE)
                        .content("创建会话失败,targetId=" + targetId));
                return new ZHResult<>(204002, "创建会话失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_CREATE)
                    .content("创建会话异常,targetId=" + targetId).stack(e));
            return new ZHResult<>(204002, "创建会话异常");
        }
        // CREATE is announced only after the insert succeeded, and it carries the filled session.
        publishChange(sessionInfo, SessionChangeType.CREATE);
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> deleteSessionById(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DELETE)
                    .content("删除会话参数错误,targetId=" + sessionId));
            return new ZHResult<>(204014, "删除会话参数错误");
        }
        // The row is read before the delete because it is gone afterwards, so the DELETE event can
        // carry the stored name and last message.
        ZHSession session = querySession(sessionId);
        try {
            int count = InnerProvider.delete(SessionTable.CONTENT_URI, "peerid=?",
                    new String[]{String.valueOf(sessionId)});
            // No matching row counts as failure with 204015, so deleting the same session twice
            // fails the second time.
            if (count <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DELETE)
                        .content("删除会话失败,targetId=" + sessionId));
                return new ZHResult<>(204015, "删除会话失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DELETE)
                    .content("删除会话异常,targetId=" + sessionId).stack(e));
            return new ZHResult<>(204015, "删除会话异常");
        }
        // When the row could not be read, a bare session with only the id and derived type is
        // announced.
        publishChange(session != null ? session : new ZHSession(sessionId, MsgUtil.getTypeFromId(sessionId)),
                SessionChangeType.DELETE);
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> deleteSessions(List<Long> sessionIds) {
        if (sessionIds == null || sessionIds.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LIST_DELETE)
                    .content("删除会话列表参数错误"));
            return new ZHResult<>(204016, "删除会话列表参数错误");
        }
        // Each id is deleted on its own, so the ones that had a row are the ones announced.
        SessionChangeEventList eventList = new SessionChangeEventList();
        for (Long sessionId : sessionIds) {
            // Null and non-positive ids are skipped without logging, and a delete that throws is
            // logged without stopping the loop.
            if (sessionId == null || sessionId <= 0) {
                continue;
            }
            ZHSession session = querySession(sessionId);
            try {
                int count = InnerProvider.delete(SessionTable.CONTENT_URI, "peerid=?",
                        new String[]{String.valueOf(sessionId)});
                if (count > 0) {
                    eventList.add(new SessionChangeEvent(session != null ? session
                            : new ZHSession(sessionId, MsgUtil.getTypeFromId(sessionId)), SessionChangeType.DELETE));
                }
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LIST_DELETE)
                        .content("删除会话列表异常,targetId=" + sessionId).stack(e));
            }
        }
        // Fails with 204017 only when nothing was deleted, for example ids [5, 6] where neither
        // has a row. If one of two ids is deleted, the call succeeds and announces just that one.
        if (eventList.getList().isEmpty()) {
            return new ZHResult<>(204017, "删除会话列表失败");
        }
        GodsEye.global().publish(GodsEye.possessOn(eventList));
        return new ZHResult<>(null);
    }

    /**
     * Writes every column of the session's row; the row must exist.
     */
    @Override
    public ZHResult<Void> updateSession(ZHSession newSession) {
        // The row must already exist: writeSession fails with 204004 when it does not, so this
        // method never creates a session.
        if (newSession == null || newSession.getTargetId() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_UPDATE)
                    .content("更新会话参数错误"));
            return new ZHResult<>(204003, "更新会话参数错误");
        }
        // The caller's unread count and last message fields are written as given, not recounted
        // from the message table.
        if (newSession.getTargetType() == null) {
            newSession.setTargetType(MsgUtil.getTypeFromId(newSession.getTargetId()));
        }
        if (!writeSession(newSession)) {
            return new ZHResult<>(204004, "更新会话失败");
        }
        // The passed object is published as it is, not read back from the table.
        publishUpdate(newSession);
        return new ZHResult<>(null);
    }

    /**
     * Writes the draft fields of newSession. A conversation without a session gets one here, named
     * after its target, so a draft alone is enough to list it. draftMessage, when given, is the
     * stored draft and supplies the target type of a new session.
     */
    @Override
    public synchronized ZHResult<Void> updateSessionDraft(ZHSession newSession, ZHMessage draftMessage) {
        if (newSession == null || newSession.getTargetId() <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_SAVE)
                    .content("更新会话草稿参数错误"));
            return new ZHResult<>(204024, "更新会话草稿参数错误");
        }
        long targetId = newSession.getTargetId();
        // Whether a row exists decides between creating a session that holds the draft and
        // updating only the draft columns.
        ZHSession session = querySession(targetId);
        if (session == null) {
            // The new session starts with newSession's type, which may be null. In that case the
            // fallback below prefers the draft message's type over the one derived from the id.
            ZHSession created = new ZHSession(targetId, newSession.getTargetType());
            if (created.getTargetType() == null) {
                created.setTargetType(draftMessage != null ? draftMessage.getTargetType()
                        : MsgUtil.getTypeFromId(targetId));
            }
            created.setName(newSession.getName());
            created.setTag(newSession.getTag());
            copyDraft(newSession, created);
            // createSession fills the last message and unread count from the message table, so a
            // conversation that already has messages keeps them.
            ZHResult<Void> result = createSession(created);
            // Any createSession failure is reported as 204025 instead of its own code.
            if (!result.isSuc()) {
                return new ZHResult<>(204025, "保存会话草稿失败");
            }
            return result;
        }
        // All four draft fields are copied, so a newSession with empty draft fields clears a
        // stored draft.
        copyDraft(newSession, session);
        // Only the draft columns are written, so the name, tag, last message and unread count stay
        // as stored.
        ContentValues values = new ContentValues();
        values.put("draft_msgid", session.getDraftMsgId());
        values.put("draft_type", session.getDraftMsgPayloadType());
        values.put("draft_content", session.getDraftMsgSummary());
        values.put("draft_time", session.getDraftMsgTime());
        if (!updateColumns(targetId, values, ErrorCode.SESSION_SUBTYPE_DRAFT_SAVE)) {
            return new ZHResult<>(204025, "保存会话草稿失败");
        }
        // The published session is the stored row plus the new draft, so watchers get every field.
        publishUpdate(session);
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> updateSessionTag(long sessionId, String sessionTag) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                    .content("更新会话标记参数错误,targetId=" + sessionId));
            return new ZHResult<>(204003, "更新会话标记参数错误");
        }
        ContentValues values = new ContentValues();
        // A null tag is written as SQL NULL, which clears the tag.
        values.put("tag", sessionTag);
        if (!updateColumns(sessionId, values, ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)) {
            return new ZHResult<>(204004, "更新会话标记失败");
        }
        // The row is read back after the write so the published session carries every column. If
        // that read fails, nothing is published, but the call still succeeds.
        ZHSession session = querySession(sessionId);
        if (session != null) {
            publishUpdate(session);
        }
        return new ZHResult<>(null);
    }

    /**
     * Every session of the list gets its own tag. The call succeeds when at least one row was
     * updated.
     */
    @Override
    public ZHResult<Void> updateSessionsTag(List<ISession> sessionInfoList) {
        if (sessionInfoList == null || sessionInfoList.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                    .content("批量更新会话标记参数错误"));
            return new ZHResult<>(204005, "批量更新会话标记参数错误");
        }
        List<ContentValues> valuesList = new ArrayList<>();
        List<String[]> argsList = new ArrayList<>();
        for (ISession session : sessionInfoList) {
            // Null entries and non-positive ids are dropped; if none remain, the call fails as a
            // parameter error.
            if (session == null || session.getTargetId() <= 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("tag", session.getTag());
            valuesList.add(values);
            // Both lists are built in the same loop, so entry i of each belongs to the same
            // session.
            argsList.add(new String[]{String.valueOf(session.getTargetId())});
        }
        if (valuesList.isEmpty()) {
            return new ZHResult<>(204005, "批量更新会话标记参数错误");
        }
        try {
            int count = InnerProvider.updateBatch(SessionTable.CONTENT_URI, valuesList, "peerid=?", argsList);
            // A positive count is enough for success, so a list in which only some ids have rows
            // still succeeds.
            if (count <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                        .content("批量更新会话标记失败"));
                return new ZHResult<>(204006, "批量更新会话标记失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                    .content("批量更新会话标记异常").stack(e));
            return new ZHResult<>(204006, "批量更新会话标记异常");
        }
        for (ISession session : sessionInfoList) {
            if (session == null || session.getTargetId() <= 0) {
                continue;
            }
            // Each valid id is read back and published on its own; ids without a row publish
            // nothing.
            ZHSession stored = querySession(session.getTargetId());
            if (stored != null) {
                publishUpdate(stored);
            }
        }
        return new ZHResult<>(null);
    }

    /**
     * Takes the last message again from the message table, after messages were deleted there. A
     * table without a shown message empties the last message fields.
     */
    @Override
    public synchronized ZHResult<Void> updateLastMsg(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_UPDATE)
                    .content("更新会话最新消息参数错误,targetId=" + sessionId));
            return new ZHResult<>(204003, "更新会话最新消息参数错误");
        }
        ZHSession session = querySession(sessionId);
        // A missing row is not created here; the call returns 204011.
        if (session == null) {
            return new ZHResult<>(204011, "会话不存在");
        }
        // Both values come fresh from the message table, so the stored ones are replaced rather
        // than adjusted.
        fillLastMsg(session);
        fillUnreadCount(session);
        // writeSession rewrites every column, including the draft fields read above, which are
        // written back unchanged.
        if (!writeSession(session)) {
            return new ZHResult<>(204004, "更新会话最新消息失败");
        }
        publishUpdate(session);
        return new ZHResult<>(null);
    }

    /**
     * Empties the last message fields once the conversation's messages are gone; the unread count
     * is counted again from what is left.
     */
    @Override
    public synchronized ZHResult<Void> clearLastMsg(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                    .content("清空会话最新消息参数错误,targetId=" + sessionId));
            return new ZHResult<>(204020, "清空会话最新消息参数错误");
        }
        ZHSession session = querySession(sessionId);
        if (session == null) {
            return new ZHResult<>(204021, "会话不存在");
        }
        // The last message is emptied without asking the message table, but the unread count is
        // still recounted, for example to 0 when all messages were cleared.
        setLastMsg(session, null);
        fillUnreadCount(session);
        if (!writeSession(session)) {
            // A write failure returns the same code 204021 as the missing-row case.
            return new ZHResult<>(204021, "清空会话最新消息失败");
        }
        publishUpdate(session);
        return new ZHResult<>(null);
    }

    @Override
    public synchronized ZHResult<Void> clearUnreadCount(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_UNREAD_COUNT_CLEAR)
                    .content("清空会话未读数参数错误,targetId=" + sessionId));
            return new ZHResult<>(204022, "清空会话未读数参数错误");
        }
        ZHSession session = querySession(sessionId);
        if (session == null) {
            return new ZHResult<>(204023, "会话不存在");
        }
        ContentValues values = new ContentValues();
        // Only the stored column is zeroed. The messages themselves are untouched here, so the
        // next recount for this target, after a new message or at login, can bring back a non-zero
        // count.
        values.put("unread_count", 0);
        if (!updateColumns(sessionId, values, ErrorCode.SESSION_SUBTYPE_UNREAD_COUNT_CLEAR)) {
            return new ZHResult<>(204023, "清空会话未读数失败");
        }
        // The in-memory copy is set to match before publishing, instead of reading the row again.
        session.setUnreadCount(0);
        publishUpdate(session);
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Integer> queryAllSessionsUnreadCount() {
        Cursor cursor = null;
        try {
            // Over an empty table, SQL sum yields one NULL row, which getInt reads as 0, so having
            // no sessions gives 0.
            cursor = InnerProvider.query(SessionTable.CONTENT_URI, new String[]{"sum(unread_count)"},
                    null, null, null);
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            return new ZHResult<>(count);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                    .content("获取所有会话未读数异常").stack(e));
            return new ZHResult<>(204028, "获取所有会话未读数异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<List<ZHSession>> queryAllSessions() {
        // There is no filter. querySessions orders the rows by ORDER_BY_TIME and turns a query
        // exception into 204007.
        return querySessions(SessionTable.CONTENT_URI, null, null, ErrorCode.SESSION_SUBTYPE_ALL_GET, 204007);
    }

    /**
     * The rows from offset on, at most limit of them, in the order of queryAllSessions.
     */
    @Override
    public ZHResult<List<ZHSession>> queryAllSession(int offset, int limit) {
        // A zero limit is rejected along with a negative offset, and both use the same code as a
        // failed query.
        if (offset < 0 || limit <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LIST_GET)
                    .content("分页查询会话参数错误,offset=" + offset + ",limit=" + limit));
            return new ZHResult<>(204007, "分页查询会话参数错误");
        }
        // Offset 20 with limit 10 gives "20,10", SQLite's offset,count form, which selects rows 21
        // to 30 of the time order.
        Uri uri = ZhBaseProvider.limit(SessionTable.CONTENT_URI, offset + "," + limit);
        return querySessions(uri, null, null, ErrorCode.SESSION_SUBTYPE_LIST_GET, 204007);
    }

    @Override
    public ZHResult<ZHSession> querySessionById(long sessionId) {
        if (sessionId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_SINGLE_GET)
                    .content("查询会话参数错误,targetId=" + sessionId));
            return new ZHResult<>(204010, "查询会话参数错误");
        }
        // A failed query carries 204011, the same code as a missing row below.
        ZHResult<List<ZHSession>> result = querySessions(SessionTable.CONTENT_URI, "peerid=?",
                new String[]{String.valueOf(sessionId)}, ErrorCode.SESSION_SUBTYPE_SINGLE_GET, 204011);
        if (!result.isSuc()) {
            return new ZHResult<>(result.code(), result.description());
        }
        if (result.result().isEmpty()) {
            return new ZHResult<>(204011, "会话不存在");
        }
        // Only the first matching row is returned.
        return new ZHResult<>(result.result().get(0));
    }

    @Override
    public ZHResult<List<ZHSession>> querySessionsByType(List<MsgActorType> actorTypeList) {
        if (actorTypeList == null || actorTypeList.isEmpty()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_GET_BY_TARGET_TYPE)
                    .content("按类型查询会话参数错误"));
            return new ZHResult<>(204008, "按类型查询会话参数错误");
        }
        StringBuilder selection = new StringBuilder("session_type in (");
        String[] args = new String[actorTypeList.size()];
        // One placeholder is added per type: for [SINGLE, GROUP] the selection becomes
        // "session_type in (?,?)" and args holds their getValue numbers as strings.
        for (int i = 0; i < actorTypeList.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(actorTypeList.get(i).getValue());
        }
        selection.append(")");
        return querySessions(SessionTable.CONTENT_URI, selection.toString(), args,
                ErrorCode.SESSION_SUBTYPE_GET_BY_TARGET_TYPE, 204009);
    }

    // -- 事件处理 ------------------------------------------------------------

    /**
     * Received messages, grouped by conversation. A conversation without a session gets one, and
     * the new ones are announced together. Messages fetched as older history leave the sessions as
     * they are.
     */
    @ActionToken(action = "*")
    synchronized void onMsgReceive(MsgReceiveEvent event) {
        // History batches are ignored, so loading older messages neither creates sessions nor
        // moves the last message back.
        if (event == null || event.isHistory() || event.getMsgList() == null) {
            return;
        }
        // The newest message of each conversation, in the order the conversations first appear.
        Map<Long, ZHMessage> newest = new LinkedHashMap<>();
        for (IMessage message : event.getMsgList()) {
            // Only shown messages with a positive target id count, so drafts and deleted messages
            // never become the newest.
            if (!(message instanceof ZHMessage) || message.getTargetId() <= 0 || !isShown(message)) {
                continue;
            }
            ZHMessage last = newest.get(message.getTargetId());
            // Because the test is >=, a later list entry with the same time wins: for two messages
            // at time 100 for one target, the second is kept.
            if (last == null || message.getTime() >= last.getTime()) {
                newest.put(message.getTargetId(), (ZHMessage) message);
            }
        }
        SessionChangeEventList eventList = new SessionChangeEventList();
        for (ZHMessage message : newest.values()) {
            ZHSession session = querySession(message.getTargetId());
            if (session == null) {
                // newSession has already set the message as last message and counted unread
                // messages from the table, so the insert is final and the loop moves on without an
                // update.
                session = newSession(message);
                if (insertSession(session)) {
                    // Creations are collected and announced in one list after the loop; a failed
                    // insert is left out.
                    eventList.add(new SessionChangeEvent(session, SessionChangeType.CREATE));
                }
                continue;
            }
            // A message older than the stored last message, such as time 90 against 120, leaves
            // the last message alone, but the unread count is still recounted below.
            if (message.getTime() >= session.getLastMsgTime()) {
                setLastMsg(session, message);
            }
            fillUnreadCount(session);
            // Each existing session that changed is written and published on its own, not in the
            // creation list.
            if (writeSession(session)) {
                publishUpdate(session);
            }
        }
        if (!eventList.getList().isEmpty()) {
            GodsEye.global().publish(GodsEye.possessOn(eventList));
        }
    }

    /**
     * A message stored or changed locally: sent, read, revoked or deleted. It becomes the last
     * message when it is the newest one; when the last message itself is deleted the one before it
     * takes its place. A sent message opens a session for a conversation that has none. Drafts are
     * kept through updateSessionDraft instead.
     */
    @ActionToken(action = "*")
    synchronized void onMsgUpdate(ZHMessage message) {
        if (message == null || message.getTargetId() <= 0 || message.getStatus() == MsgStatus.DRAFT) {
            return;
        }
        ZHSession session = querySession(message.getTargetId());
        if (session == null) {
            // Without a session, only a shown message creates one; a deleted message for a target
            // without a session is dropped.
            if (isShown(message)) {
                session = newSession(message);
                if (insertSession(session)) {
                    publishChange(session, SessionChangeType.CREATE);
                }
            }
            return;
        }
        // When the changed message is the current last message: if it was deleted, the table's
        // last message takes over; any other change refreshes the status and summary in place.
        if (!TextUtils.isEmpty(message.getId()) && message.getId().equals(session.getLastMsgId())) {
            if (message.getStatus() == MsgStatus.DELETE) {
                fillLastMsg(session);
            } else {
                setLastMsg(session, message);
            }
        } else if (isShown(message) && message.getTime() >= session.getLastMsgTime()) {
            setLastMsg(session, message);
        }
        // The count is recounted on every change, because the change may be a message being read.
        fillUnreadCount(session);
        if (writeSession(session)) {
            publishUpdate(session);
        }
    }

    @ActionToken(action = "*")
    void onUserInfoUpdate(ZHUser user) {
        if (user != null) {
            // Users are renamed by getShowName, while groups and public accounts below use
            // getName. updateName skips null names, missing sessions and unchanged names.
            updateName(user.getId(), user.getShowName());
        }
    }

    @ActionToken(action = "*")
    void onGroupInfoUpdate(ZHGroup group) {
        if (group != null) {
            updateName(group.getId(), group.getName());
        }
    }

    @ActionToken(action = "*")
    void onPublicInfoUpdate(ZHPublic publicInfo) {
        if (publicInfo != null) {
            updateName(publicInfo.getId(), publicInfo.getName());
        }
    }

    /**
     * The sessions of groups left, dissolved or kicked from are deleted; a group joined again only
     * renames its session, if there is one.
     */
    @ActionToken(action = "*")
    void onGroupListChange(GroupChangeEventList eventList) {
        if (eventList == null || eventList.getList() == null) {
            return;
        }
        // Deletes are gathered so that deleteExisting announces them in one
        // SessionChangeEventList.
        List<Long> deleted = new ArrayList<>();
        for (GroupChangeResult result : eventList.getList()) {
            if (result == null || result.getGroup() == null) {
                continue;
            }
            if (result.getType() == GroupChangeType.DELETE) {
                deleted.add(result.getGroup().getId());
            } else if (!TextUtils.isEmpty(result.getGroup().getName())) {
                updateName(result.getGroup().getId(), result.getGroup().getName());
            }
        }
        deleteExisting(deleted);
    }

    /**
     * The sessions of accounts unfollowed are deleted; a followed account only renames its
     * session, if there is one.
     */
    @ActionToken(action = "*")
    void onPublicListChange(PublicChangeEventList eventList) {
        if (eventList == null || eventList.getList() == null) {
            return;
        }
        List<Long> deleted = new ArrayList<>();
        for (PublicChangeResult result : eventList.getList()) {
            if (result == null || result.getPublic() == null) {
                continue;
            }
            // UN_FOLLOW deletes the session; every other type renames it when a name is given.
            if (result.getType() == PublicChangeType.UN_FOLLOW) {
                deleted.add(result.getPublic().getId());
            } else if (!TextUtils.isEmpty(result.getPublic().getName())) {
                updateName(result.getPublic().getId(), result.getPublic().getName());
            }
        }
        deleteExisting(deleted);
    }

    /**
     * After each login the user's sessions are checked against their message tables, which can
     * change without a message event (batch inserts of offline and compatible messages, revokes).
     * Only sessions that differ are written and published.
     */
    @ActionToken(action = "*")
    synchronized void onLogined(LoginEvent event) {
        ZHResult<List<ZHSession>> result = queryAllSessions();
        // A failed query skips the whole check until the next login.
        if (!result.isSuc()) {
            return;
        }
        for (ZHSession session : result.result()) {
            // These are the values stored before the refill, kept to compare with after it.
            int unreadCount = session.getUnreadCount();
            String lastMsgId = session.getLastMsgId();
            MsgStatus lastMsgStatus = session.getLastMsgStatus();
            fillLastMsg(session);
            fillUnreadCount(session);
            // Only the unread count, last message id and last message status are compared; a
            // session equal in all three is neither written nor published.
            if (unreadCount != session.getUnreadCount()
                    || !TextUtils.equals(lastMsgId, session.getLastMsgId())
                    || lastMsgStatus != session.getLastMsgStatus()) {
                if (writeSession(session)) {
                    publishUpdate(session);
                }
            }
        }
    }

    // -- 内部实现 ------------------------------------------------------------

    /**
     * Drafts and deleted messages are never shown as a conversation's last message.
     */
    private static boolean isShown(IMessage message) {
        // A null status is neither DRAFT nor DELETE, so it counts as shown.
        return message.getStatus() != MsgStatus.DRAFT && message.getStatus() != MsgStatus.DELETE;
    }

    /**
     * A session for the message's conversation, named after its target, with the message as its
     * last message.
     */
    private ZHSession newSession(ZHMessage message) {
        // The same type fallback as createSession: the message's own type first, then the type
        // derived from the id.
        MsgActorType type = message.getTargetType() != null ? message.getTargetType()
                : MsgUtil.getTypeFromId(message.getTargetId());
        ZHSession session = new ZHSession(message.getTargetId(), type);
        session.setName(queryTargetName(message.getTargetId(), type));
        setLastMsg(session, message);
        fillUnreadCount(session);
        return session;
    }

    private boolean insertSession(ZHSession session) {
        try {
            // A row id of zero or less, or a logged exception, counts as a failed insert.
            return InnerProvider.insert(SessionTable.CONTENT_URI, toValues(session)) > 0;
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_INSERT)
                    .content("插入会话异常,targetId=" + session.getTargetId()).stack(e));
            return false;
        }
    }

    /**
     * Writes every column of an existing row; false when there is no row or the write fails.
     */
    private boolean writeSession(ZHSession session) {
        ContentValues values = toValues(session);
        // peerid is the filter of the update, so it is removed from the values; every other
        // column, drafts included, is overwritten.
        values.remove("peerid");
        return updateColumns(session.getTargetId(), values, ErrorCode.SESSION_SUBTYPE_UPDATE);
    }

    /**
     * Updates the given columns of the target's row. It returns true only when the update matched
     * a row, and it logs any failure under errorCode.
     */
    private boolean updateColumns(long targetId, ContentValues values, ErrorCode errorCode) {
        try {
            int count = InnerProvider.update(SessionTable.CONTENT_URI, values, "peerid=?",
                    new String[]{String.valueOf(targetId)});
            // Zero matched rows is logged and treated like an error, so callers also read false as
            // "no such session".
            if (count <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(errorCode)
                        .content("更新会话失败,targetId=" + targetId));
                return false;
            }
            return true;
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(errorCode)
                    .content("更新会话异常,targetId=" + targetId).stack(e));
            return false;
        }
    }

    /**
     * The stored session of the target, or null when it has none or the query fails.
     */
    private ZHSession querySession(long targetId) {
        // For ids of zero or less, querySessionById also logs a parameter error before this
        // returns null.
        ZHResult<ZHSession> result = querySessionById(targetId);
        return result.isSuc() ? result.result() : null;
    }

    private ZHResult<List<ZHSession>> querySessions(Uri uri, String selection, String[] args,
                                                    ErrorCode errorCode, int failCode) {
        Cursor cursor = null;
        try {
            // A null projection reads every column, which readSession needs, and the time order
            // applies to every list query.
            cursor = InnerProvider.query(uri, null, selection, args, ORDER_BY_TIME);
            List<ZHSession> sessions = new ArrayList<>();
            while (cursor.moveToNext()) {
                sessions.add(readSession(cursor));
            }
            return new ZHResult<>(sessions);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(errorCode)
                    .content("查询会话异常").stack(e));
            // Any exception, including one raised while mapping a row, turns the whole list into
            // failCode, and rows already read are dropped.
            return new ZHResult<>(failCode, "查询会话异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes the sessions of the given targets that exist, and announces them in one list.
     */
    private void deleteExisting(List<Long> targetIds) {
        SessionChangeEventList eventList = new SessionChangeEventList();
        for (long targetId : targetIds) {
            // Targets without a row are skipped, so groups or accounts that were never chatted
            // with produce no event.
            ZHSession session = querySession(targetId);
            if (session == null) {
                continue;
            }
            try {
                if (InnerProvider.delete(SessionTable.CONTENT_URI, "peerid=?",
                        new String[]{String.valueOf(targetId)}) > 0) {
                    // The event carries the session as it was read before the delete.
                    eventList.add(new SessionChangeEvent(session, SessionChangeType.DELETE));
                }
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DELETE)
                        .content("删除会话异常,targetId=" + targetId).stack(e));
            }
        }
        if (!eventList.getList().isEmpty()) {
            GodsEye.global().publish(GodsEye.possessOn(eventList));
        }
    }

    private synchronized void updateName(long targetId, String name) {
        // Null names and non-positive ids are ignored; an empty name is still written.
        if (targetId <= 0 || name == null) {
            return;
        }
        ZHSession session = querySession(targetId);
        // A rename never creates a session, and an equal name skips both the write and the
        // publish.
        if (session == null || name.equals(session.getName())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (updateColumns(targetId, values, ErrorCode.SESSION_SUBTYPE_UPDATE)) {
            session.setName(name);
            publishUpdate(session);
        }
    }

    /**
     * The display name of a user, group or public account as stored locally, or "" when it is not
     * known yet; the profile update that follows renames the session.
     */
    private String queryTargetName(long targetId, MsgActorType type) {
        // Other target types, and lookups that fail or find nothing, fall through to "".
        if (type == MsgActorType.SINGLE) {
            ZHResult<ZHUser> result = ZHClientBlack.service(UserService.class).queryZHUserById(targetId);
            if (result.isSuc() && result.result() != null) {
                return result.result().getShowName();
            }
        } else if (type == MsgActorType.GROUP) {
            ZHResult<ZHGroup> result = ZHClientBlack.service(GroupService.class).queryGroupById(targetId);
            if (result.isSuc() && result.result() != null) {
                return result.result().getName();
            }
        } else if (type == MsgActorType.PUBLIC_PLATFORM) {
            ZHResult<ZHPublic> result = ZHClientBlack.service(PublicService.class).queryPublicInfo(targetId);
            if (result.isSuc() && result.result() != null) {
                return result.result().getName();
            }
        }
        return "";
    }

    /**
     * Takes the last shown message from the conversation's message table; with none left, the
     * last message fields are emptied.
     */
    private void fillLastMsg(ZHSession session) {
        // A failed lookup is treated like an empty table, so the last message fields are cleared.
        ZHResult<ZHMessage> result = ZHClientBlack.service(ChatMsgService.class).getLastMsg(session.getTargetId());
        setLastMsg(session, result.isSuc() ? result.result() : null);
    }

    private void fillUnreadCount(ZHSession session) {
        ZHResult<Integer> result = ZHClientBlack.service(ChatMsgService.class).getUnReadMsgCount(session.getTargetId());
        // A failed count becomes 0.
        session.setUnreadCount(result.isSuc() ? result.result() : 0);
    }

    private static void setLastMsg(ZHSession session, ZHMessage message) {
        if (message == null) {
            // With no last message: null id and status, payload type 0, null summary and time 0.
            // The row then sorts by its draft time, or last when it also has no draft.
            session.setLastMsgId(null);
            session.setLastMsgStatus(null);
            session.setLastMsgPayloadType(0);
            session.setLastMsgSummary(null);
            session.setLastMsgTime(0);
            return;
        }
        session.setLastMsgId(message.getId());
        session.setLastMsgStatus(message.getStatus());
        // A message without a payload gets type 0, as in the empty case.
        session.setLastMsgPayloadType(message.getPayload() != null ? message.getPayload().getType() : 0);
        session.setLastMsgSummary(getSummary(message));
        session.setLastMsgTime(message.getTime());
    }

    private static void copyDraft(ZHSession from, ZHSession to) {
        to.setDraftMsgId(from.getDraftMsgId());
        to.setDraftMsgPayloadType(from.getDraftMsgPayloadType());
        to.setDraftMsgSummary(from.getDraftMsgSummary());
        to.setDraftMsgTime(from.getDraftMsgTime());
    }

    /**
     * The text shown for a message in the conversation list: the text itself for text messages, a
     * title where the payload has one, and a bracketed kind otherwise.
     */
    private static String getSummary(ZHMessage message) {
        Object payload = message.getPayload();
        if (payload == null) {
            return "";
        }
        // Each case casts the payload to the class that its type code carries; codes without a
        // case get "[消息]".
        switch (message.getPayload().getType()) {
            case 256:
                return ((TextPayload) payload).getContent();
            case 257:
                return "[图片]";
            case 258:
                return "[语音]";
            case 259: {
                List<IImageTextEntity> list = ((ImageTextPayload) payload).getList();
                // The first entry's title is used; an empty list or a null first entry falls back
                // to "[图文]".
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    return list.get(0).getTitle();
                }
                return "[图文]";
            }
            case 260:
                return ((InnerNotifyPayload) payload).getContent();
            case 261:
                return "[个人名片]";
            case 262:
                return "[公众号名片]";
            case 263:
                return ((AtTextPayload) payload).getContent();
            case 264:
                // nonNull keeps the label alone when the title is null, giving "[文件]" rather than
                // "[文件]null".
                return "[文件]" + nonNull(((FileLinkPayload) payload).getTitle());
            case 265:
                return "[链接]" + nonNull(((WebLinkPayload) payload).getTitle());
            case 266:
                return nonNull(((BillPayload) payload).getDescription());
            case 267:
                return nonNull(((OrderPayload) payload).getSummary());
            case 268:
                return nonNull(((PublicForwardPayload) payload).getTitle());
            case 271: {
                String title = ((MergePayload) payload).getTitle();
                // A merged record with no title shows "[聊天记录]".
                return TextUtils.isEmpty(title) ? "[聊天记录]" : title;
            }
            case 272: {
                CustomPayload custom = (CustomPayload) payload;
                if (!TextUtils.isEmpty(custom.getSummary())) {
                    return custom.getSummary();
                }
                // A custom payload's own summary is used when present; otherwise subtype 4 shows
                // "[文件]" and any other subtype "[消息]".
                return custom.getSubType() == 4 ? "[文件]" : "[消息]";
            }
            case 277:
                return "[视频]";
            case 278:
                return "[红包]" + nonNull(((RedPacketPayload) payload).getName());
            default:
                return "[消息]";
        }
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static ZHSession readSession(Cursor cursor) {
        // session_type is turned back into a MsgActorType with typeOfValue, the reverse of the
        // getValue call in toValues.
        ZHSession session = new ZHSession(cursor.getLong(cursor.getColumnIndex("peerid")),
                MsgActorType.typeOfValue(cursor.getInt(cursor.getColumnIndex("session_type"))));
        session.setName(cursor.getString(cursor.getColumnIndex("name")));
        session.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        session.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
        session.setLastMsgId(cursor.getString(cursor.getColumnIndex("last_msgid")));
        session.setLastMsgPayloadType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        // A row without a last message keeps a null status.
        int statusIndex = cursor.getColumnIndex("msg_status");
        if (!cursor.isNull(statusIndex)) {
            session.setLastMsgStatus(MsgStatus.typeOfValue(cursor.getInt(statusIndex)));
        }
        session.setLastMsgSummary(cursor.getString(cursor.getColumnIndex("msg_content")));
        session.setLastMsgTime(cursor.getLong(cursor.getColumnIndex("msg_time")));
        session.setDraftMsgId(cursor.getString(cursor.getColumnIndex("draft_msgid")));
        session.setDraftMsgPayloadType(cursor.getInt(cursor.getColumnIndex("draft_type")));
        session.setDraftMsgSummary(cursor.getString(cursor.getColumnIndex("draft_content")));
        session.setDraftMsgTime(cursor.getLong(cursor.getColumnIndex("draft_time")));
        return session;
    }

    private static ContentValues toValues(ZHSession session) {
        ContentValues values = new ContentValues();
        values.put("peerid", session.getTargetId());
        // The same fallback as createSession, so a session built without a type still stores one.
        MsgActorType type = session.getTargetType() != null ? session.getTargetType()
                : MsgUtil.getTypeFromId(session.getTargetId());
        values.put("session_type", type.getValue());
        values.put("name", session.getName());
        values.put("tag", session.getTag());
        values.put("unread_count", session.getUnreadCount());
        values.put("last_msgid", session.getLastMsgId());
        values.put("msg_type", session.getLastMsgPayloadType());
        // A null status is stored as SQL NULL, which readSession reads back as null.
        if (session.getLastMsgStatus() != null) {
            values.put("msg_status", session.getLastMsgStatus().getValue());
        } else {
            values.putNull("msg_status");
        }
        values.put("msg_content", session.getLastMsgSummary());
        values.put("msg_time", session.getLastMsgTime());
        values.put("draft_msgid", session.getDraftMsgId());
        values.put("draft_type", session.getDraftMsgPayloadType());
        values.put("draft_content", session.getDraftMsgSummary());
        values.put("draft_time", session.getDraftMsgTime());
        return values;
    }

    private static void publishChange(ZHSession session, SessionChangeType type) {
        // A single create or delete goes out in the same list form as batch changes, so watchers
        // receive one shape of event.
        SessionChangeEventList eventList = new SessionChangeEventList();
        eventList.add(new SessionChangeEvent(session, type));
        GodsEye.global().publish(GodsEye.possessOn(eventList));
    }

    private static void publishUpdate(ZHSession session) {
        // Updates go out as the bare ZHSession rather than in a SessionChangeEventList.
        GodsEye.global().publish(GodsEye.possessOn(session));
    }
}
