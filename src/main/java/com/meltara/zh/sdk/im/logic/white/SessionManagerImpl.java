package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.session.SessionChangeResult;
import com.meltara.zh.sdk.im.api.session.SessionManager;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.TextPayload;
import com.meltara.zh.sdk.im.logic.black.service.session.event.SessionChangeEventList;

import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Public session API over SessionService, with ChatMsgService for the message rows a session owns
 * (drafts, history, unread state). Every method checks its arguments, writes one BusinessLog entry
 * with result "1" or "0", and returns a Result at once. Error codes are the 2040xx session codes.
 * Log subTypes per operation: "01" get all, "02" get by type, "03" get one, "04" unread count,
 * "05" clear messages, "06" delete one, "07" delete list, "08" clear unread, "09" tag,
 * "10" save draft, "11" clear draft, "12" create.
 */
@ZHManager
public class SessionManagerImpl implements SessionManager {

    /**
     * The raw cast hands the ZHSession list on as the declared ISession list.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<ISession>> getAllSessions() {
        BusinessLog businessLog = new BusinessLog();
        ZHResult<List<ZHSession>> result = ZHClientWhite.service(SessionService.class).queryAllSessions();
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("01").result("1").write();
            return new ZHResult<List<ISession>>((List) result.result());
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_GET)
                .content("获取所有会话失败 code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("01").result("0").err("获取所有会话失败").write();
        return new ZHResult<List<ISession>>(204007, "获取所有会话失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> deleteSessions(List<Long> targetIds) {
        BusinessLog businessLog = new BusinessLog();
        if (targetIds == null || targetIds.isEmpty()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("07").result("0").err("删除会话列表参数错误").write();
            return new ZHResult<Void>(204016, "删除会话列表参数错误");
        }
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).deleteSessions(targetIds);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("07").params(String.valueOf(targetIds.size()))
                    .result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_LIST_DELETE)
                .content("删除会话列表失败 size:" + targetIds.size() + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("07").params(String.valueOf(targetIds.size()))
                .result("0").err("删除会话列表失败").write();
        return new ZHResult<Void>(204017, "删除会话列表失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> deleteSession(long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (targetId <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("06").target(String.valueOf(targetId))
                    .result("0").err("删除会话参数错误").write();
            return new ZHResult<Void>(204014, "删除会话参数错误");
        }
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).deleteSessionById(targetId);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("06").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DELETE)
                .content("删除会话失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("06").target(String.valueOf(targetId))
                .result("0").err("删除会话失败").write();
        return new ZHResult<Void>(204015, "删除会话失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<ISession> getSession(long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (targetId <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("03").target(String.valueOf(targetId))
                    .result("0").err("获取会话参数错误").write();
            return new ZHResult<ISession>(204010, "获取会话参数错误");
        }
        ZHResult<ZHSession> result = ZHClientWhite.service(SessionService.class).querySessionById(targetId);
        if (result.isSuc() && result.result() != null) {
            businessLog.eventId(BusinessEvent.SESSION).subType("03").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<ISession>(result.result());
        }
        businessLog.eventId(BusinessEvent.SESSION).subType("03").target(String.valueOf(targetId))
                .result("0").err("获取会话失败").write();
        return new ZHResult<ISession>(204011, "获取会话失败");
    }

    /**
     * An existing session of the target is returned as it is, tag included. Otherwise a session
     * named after the target is stored with the given tag; SessionService announces the creation.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<ISession> createSession(IMsgActor target, String tag) {
        BusinessLog businessLog = new BusinessLog();
        if (target == null || target.getId() <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("12").result("0").err("创建会话参数错误").write();
            return new ZHResult<ISession>(204001, "创建会话参数错误");
        }
        long targetId = target.getId();
        SessionService sessionService = ZHClientWhite.service(SessionService.class);
        ZHResult<ZHSession> exist = sessionService.querySessionById(targetId);
        if (exist.isSuc() && exist.result() != null) {
            businessLog.eventId(BusinessEvent.SESSION).subType("12").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<ISession>(exist.result());
        }

        ZHSession session = new ZHSession(targetId, target.getType());
        session.setName(target.getName());
        session.setTag(tag);
        ZHResult<Void> result = sessionService.createSession(session);
        if (!result.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_CREATE)
                    .content("创建会话失败 targetId:" + targetId + " code:" + result.code()));
            businessLog.eventId(BusinessEvent.SESSION).subType("12").target(String.valueOf(targetId))
                    .result("0").err("创建会话失败").write();
            return new ZHResult<ISession>(204002, "创建会话失败");
        }
        // The stored row is returned when it can be read back, so fields the service fills in are
        // included.
        ZHResult<ZHSession> created = sessionService.querySessionById(targetId);
        businessLog.eventId(BusinessEvent.SESSION).subType("12").target(String.valueOf(targetId)).result("1").write();
        return new ZHResult<ISession>(created.isSuc() && created.result() != null ? created.result() : session);
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> updateSessionsTag(List<ISession> sessions) {
        BusinessLog businessLog = new BusinessLog();
        if (sessions == null || sessions.isEmpty()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("09").result("0").err("批量更新会话标记参数错误").write();
            return new ZHResult<Void>(204005, "批量更新会话标记参数错误");
        }
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).updateSessionsTag(sessions);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("09").params(String.valueOf(sessions.size()))
                    .result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                .content("批量更新会话标记失败 size:" + sessions.size() + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("09").params(String.valueOf(sessions.size()))
                .result("0").err("批量更新会话标记失败").write();
        return new ZHResult<Void>(204006, "批量更新会话标记失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> updateSessionTag(ISession session) {
        BusinessLog businessLog = new BusinessLog();
        if (session == null || session.getTargetId() <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("09").result("0").err("更新会话标记参数错误").write();
            return new ZHResult<Void>(204003, "更新会话标记参数错误");
        }
        long targetId = session.getTargetId();
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).updateSessionTag(targetId, session.getTag());
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("09").target(String.valueOf(targetId))
                    .params(session.getTag() != null ? session.getTag() : "").result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_TAG_UPDATE)
                .content("更新会话标记失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("09").target(String.valueOf(targetId))
                .result("0").err("更新会话标记失败").write();
        return new ZHResult<Void>(204004, "更新会话标记失败");
    }

    /**
     * Deletes the draft rows of the conversation, then empties the session's draft fields. A
     * conversation without a draft row still has its fields emptied, so clearing twice succeeds.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> clearDraft(long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (targetId <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("11").target(String.valueOf(targetId))
                    .result("0").err("清空会话草稿参数错误").write();
            return new ZHResult<Void>(204026, "清空会话草稿参数错误");
        }
        SessionService sessionService = ZHClientWhite.service(SessionService.class);
        ZHResult<ZHSession> sessionResult = sessionService.querySessionById(targetId);
        if (!sessionResult.isSuc() || sessionResult.result() == null) {
            businessLog.eventId(BusinessEvent.SESSION).subType("11").target(String.valueOf(targetId))
                    .result("0").err("清空会话草稿失败，会话不存在").write();
            return new ZHResult<Void>(204027, "清空会话草稿失败");
        }
        // No draft row is reported by the message store as a failure; that is not one here.
        ZHClientWhite.service(ChatMsgService.class).deleteDraftMessage(targetId);

        ZHSession session = sessionResult.result();
        session.setDraftMsgId(null);
        session.setDraftMsgPayloadType(0);
        session.setDraftMsgSummary(null);
        session.setDraftMsgTime(0);
        ZHResult<Void> result = sessionService.updateSessionDraft(session, null);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("11").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_DELETE)
                .content("清空会话草稿失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("11").target(String.valueOf(targetId))
                .result("0").err("清空会话草稿失败").write();
        return new ZHResult<Void>(204027, "清空会话草稿失败");
    }

    /**
     * Deletes every message of the conversation except its draft, then empties the session's last
     * message.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> clearSessionMsg(long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (targetId <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("05").target(String.valueOf(targetId))
                    .result("0").err("清空会话消息参数错误").write();
            return new ZHResult<Void>(204020, "清空会话消息参数错误");
        }
        ZHResult<Void> deleteResult = ZHClientWhite.service(ChatMsgService.class).deleteMessagesWithoutDraft(targetId);
        if (!deleteResult.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                    .content("清空会话消息失败 targetId:" + targetId + " code:" + deleteResult.code()));
            businessLog.eventId(BusinessEvent.SESSION).subType("05").target(String.valueOf(targetId))
                    .result("0").err("清空会话消息失败").write();
            return new ZHResult<Void>(204021, "清空会话消息失败");
        }
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).clearLastMsg(targetId);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("05").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_MSG_CLEAR)
                .content("清空会话最后一条消息失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("05").target(String.valueOf(targetId))
                .result("0").err("清空会话消息失败").write();
        return new ZHResult<Void>(204021, "清空会话消息失败");
    }

    /**
     * Marks the conversation's unread messages read, then zeroes the session's unread count. Having
     * no unread message left is not a failure.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> clearUnreadCount(long targetId) {
        BusinessLog businessLog = new BusinessLog();
        if (targetId <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("08").target(String.valueOf(targetId))
                    .result("0").err("清空会话未读数参数错误").write();
            return new ZHResult<Void>(204022, "清空会话未读数参数错误");
        }
        ZHClientWhite.service(ChatMsgService.class).updateAllMsgRead(targetId);
        ZHResult<Void> result = ZHClientWhite.service(SessionService.class).clearUnreadCount(targetId);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("08").target(String.valueOf(targetId)).result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_UNREAD_COUNT_CLEAR)
                .content("清空会话未读数失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("08").target(String.valueOf(targetId))
                .result("0").err("清空会话未读数失败").write();
        return new ZHResult<Void>(204023, "清空会话未读数失败");
    }

    /**
     * Stores msg as the conversation's only draft (status DRAFT, earlier draft rows deleted), then
     * writes the draft fields of its session, which is created when the conversation has none yet.
     * The message must be a ZHMessage with an id, a target and a payload.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<Void> saveToDraft(IMessage msg) {
        BusinessLog businessLog = new BusinessLog();
        if (!(msg instanceof ZHMessage) || TextUtils.isEmpty(msg.getId()) || msg.getTargetId() <= 0
                || msg.getPayload() == null) {
            businessLog.eventId(BusinessEvent.SESSION).subType("10").result("0").err("保存草稿参数错误").write();
            return new ZHResult<Void>(204024, "保存草稿参数错误");
        }
        ZHMessage draft = (ZHMessage) msg;
        long targetId = draft.getTargetId();
        ChatMsgService msgService = ZHClientWhite.service(ChatMsgService.class);
        // 一个会话只保留一条草稿
        msgService.deleteDraftMessage(targetId);
        draft.setStatus(MsgStatus.DRAFT);
        if (draft.getTime() <= 0) {
            draft.setTime(System.currentTimeMillis());
        }
        ZHResult<Void> insertResult = msgService.insertOrReplaceMessage(draft);
        if (!insertResult.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_SAVE)
                    .content("保存草稿消息失败 targetId:" + targetId + " code:" + insertResult.code()));
            businessLog.eventId(BusinessEvent.SESSION).subType("10").target(draft.getId())
                    .params(String.valueOf(targetId)).result("0").err("保存草稿失败").write();
            return new ZHResult<Void>(204025, "保存草稿失败");
        }

        SessionService sessionService = ZHClientWhite.service(SessionService.class);
        ZHResult<ZHSession> sessionResult = sessionService.querySessionById(targetId);
        ZHSession session;
        if (sessionResult.isSuc() && sessionResult.result() != null) {
            session = sessionResult.result();
        } else {
            session = new ZHSession(targetId, draft.getTargetType());
        }
        session.setDraftMsgId(draft.getId());
        session.setDraftMsgPayloadType(draft.getPayload().getType());
        session.setDraftMsgSummary(getDraftSummary(draft));
        session.setDraftMsgTime(draft.getTime());
        ZHResult<Void> result = sessionService.updateSessionDraft(session, draft);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("10").target(draft.getId())
                    .params(String.valueOf(targetId)).result("1").write();
            return new ZHResult<Void>(null);
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_DRAFT_SAVE)
                .content("更新会话草稿失败 targetId:" + targetId + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("10").target(draft.getId())
                .params(String.valueOf(targetId)).result("0").err("保存草稿失败").write();
        return new ZHResult<Void>(204025, "保存草稿失败");
    }

    /**
     * Text drafts are summarised by their text; other payloads have no summary.
     */
    private static String getDraftSummary(ZHMessage draft) {
        if (draft.getPayload() instanceof TextPayload) {
            return ((TextPayload) draft.getPayload()).getContent();
        }
        return "";
    }

    /**
     * Every call starts its own watch on SessionChangeEventList.
     */
    @Override
    public Observation<List<SessionChangeResult>> observeSessionListChange() {
        return new SessionListChangeObv(GodsEye.global().watch(GodsEye.focusOn(SessionChangeEventList.class)).assignTo(null));
    }

    /**
     * A non-positive id watches every ZHSession. Otherwise a ZHSession built from the id alone is
     * used as the focus object.
     */
    @Override
    public Observation<ISession> observeSessionUpdate(long targetId) {
        if (targetId <= 0) {
            return new SessionUpdateObv(GodsEye.global().watch(GodsEye.focusOn(ZHSession.class)).assignTo(null));
        }
        ZHSession session = new ZHSession(targetId);
        return new SessionUpdateObv(GodsEye.global().watch(GodsEye.focusOn(session)).assignTo(null));
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<List<ISession>> getSessionsByTargetType(List<MsgActorType> type) {
        BusinessLog businessLog = new BusinessLog();
        if (type == null || type.isEmpty()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("02").result("0").err("按类型获取会话参数错误").write();
            return new ZHResult<List<ISession>>(204008, "按类型获取会话参数错误");
        }
        ZHResult<List<ZHSession>> result = ZHClientWhite.service(SessionService.class).querySessionsByType(type);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("02").params(String.valueOf(type.size())).result("1").write();
            return new ZHResult<List<ISession>>((List) result.result());
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_GET_BY_TARGET_TYPE)
                .content("按类型获取会话失败 code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("02").params(String.valueOf(type.size()))
                .result("0").err("按类型获取会话失败").write();
        return new ZHResult<List<ISession>>(204009, "按类型获取会话失败");
    }

    /**
     * Pages count from 1: page 1 holds the first pageSize sessions in the order queryAllSessions
     * uses.
     */
    @Override
    @LoginAuth(needUser = true)
    public Result<List<ISession>> getAllSession(final int page, final int pageSize) {
        BusinessLog businessLog = new BusinessLog();
        if (page < 1 || pageSize <= 0) {
            businessLog.eventId(BusinessEvent.SESSION).subType("01").params(page + "", pageSize + "")
                    .result("0").err("分页获取会话参数错误").write();
            return new ZHResult<List<ISession>>(204007, "分页获取会话参数错误");
        }
        ZHResult<List<ZHSession>> result = ZHClientWhite.service(SessionService.class)
                .queryAllSession((page - 1) * pageSize, pageSize);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("01").params(page + "", pageSize + "").result("1").write();
            return new ZHResult<List<ISession>>((List) result.result());
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_GET)
                .content("分页获取会话失败 page:" + page + " pageSize:" + pageSize + " code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("01").params(page + "", pageSize + "")
                .result("0").err("分页获取会话失败").write();
        return new ZHResult<List<ISession>>(204007, "分页获取会话失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Integer> getAllUnreadCount() {
        BusinessLog businessLog = new BusinessLog();
        ZHResult<Integer> result = ZHClientWhite.service(SessionService.class).queryAllSessionsUnreadCount();
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.SESSION).subType("04").result("1").write();
            return new ZHResult<Integer>(result.result());
        }
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SESSION_SUBTYPE_ALL_UNREAD_COUNT_GET)
                .content("获取所有会话未读数失败 code:" + result.code()));
        businessLog.eventId(BusinessEvent.SESSION).subType("04").result("0").err("获取所有会话未读数失败").write();
        return new ZHResult<Integer>(204028, "获取所有会话未读数失败");
    }

    /**
     * Forwards only the inner change list of each SessionChangeEventList.
     */
    @Observer("SessionListChangeObv")
    static class SessionListChangeObv extends BaseObservation<List<SessionChangeResult>> {

        SessionListChangeObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onSessionListChange(SessionChangeEventList eventList) {
            notify(eventList.getList());
        }
    }

    /**
     * Forwards each ZHSession event it receives to its observers as an ISession.
     */
    @Observer("SessionUpdateObv")
    static class SessionUpdateObv extends BaseObservation<ISession> {

        SessionUpdateObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onSessionUpdate(ZHSession session) {
            notify(session);
        }
    }
}
