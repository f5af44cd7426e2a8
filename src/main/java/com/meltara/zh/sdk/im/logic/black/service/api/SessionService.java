/*
 * Declares local session operations, each returning a ZHResult directly. These calls create,
 * update and delete ZHSession records, maintain drafts, tags, last message and unread count, and
 * query sessions singly, all at once, by page or by actor type.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.session.model.ISession;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.util.List;

public interface SessionService {

    ZHResult<Void> createSession(ZHSession sessionInfo);

    ZHResult<Void> deleteSessionById(long sessionId);

    ZHResult<Void> deleteSessions(List<Long> sessionIds);

    ZHResult<Void> updateSession(ZHSession newSession);

    /**
     * Takes the new session together with a ZHMessage, so a draft update has the old message
     * available alongside it.
     */
    ZHResult<Void> updateSessionDraft(ZHSession newSession, ZHMessage oldMessageInfo);

    ZHResult<Void> updateSessionTag(long sessionId, String sessionTag);

    /**
     * Takes ISession values rather than ZHSession and updates tags for many sessions in one call.
     */
    ZHResult<Void> updateSessionsTag(List<ISession> sessionInfoList);

    ZHResult<Void> updateLastMsg(long sessionId);

    ZHResult<Void> clearLastMsg(long sessionId);

    ZHResult<Void> clearUnreadCount(long sessionId);

    ZHResult<Integer> queryAllSessionsUnreadCount();

    ZHResult<List<ZHSession>> queryAllSessions();

    /**
     * Paged form of queryAllSessions, taking an offset and a limit.
     */
    ZHResult<List<ZHSession>> queryAllSession(int offset, int limit);

    ZHResult<ZHSession> querySessionById(long sessionId);

    ZHResult<List<ZHSession>> querySessionsByType(List<MsgActorType> actorTypeList);
}
