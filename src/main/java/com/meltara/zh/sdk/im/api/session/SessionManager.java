/*
 * Contract for conversation sessions keyed by a long target id. It covers listing and paging,
 * creating, deleting, tagging, and clearing drafts, messages and unread counts. Synchronous calls
 * return a Result wrapper. Changes are pushed through Observation streams: one carries batches of
 * list-level create and delete events, and the other follows updates to a single target id.
 */
package com.meltara.zh.sdk.im.api.session;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.session.model.ISession;

import java.util.List;

public interface SessionManager {

    Result<List<ISession>> getAllSessions();

    Result<Void> deleteSessions(List<Long> targetIds);

    Result<Void> deleteSession(long targetId);

    Result<ISession> getSession(long targetId);

    /**
     * A new session takes the target actor and an initial tag string; the tag can be changed later
     * through the tag update methods.
     */
    Result<ISession> createSession(IMsgActor target, String tag);

    Result<Void> updateSessionsTag(List<ISession> sessions);

    Result<Void> updateSessionTag(ISession session);

    Result<Void> clearDraft(long targetId);

    Result<Void> clearSessionMsg(long targetId);

    Result<Void> clearUnreadCount(long targetId);

    Result<Void> saveToDraft(IMessage msg);

    Observation<List<SessionChangeResult>> observeSessionListChange();

    Observation<ISession> observeSessionUpdate(long targetId);

    /**
     * Takes a list of actor types, so more than one type can be selected in a single call.
     */
    Result<List<ISession>> getSessionsByTargetType(List<MsgActorType> type);

    /**
     * Paged counterpart of getAllSessions; this interface does not set whether page numbering
     * starts at 0 or 1.
     */
    Result<List<ISession>> getAllSession(final int page, final int pageSize);

    Result<Integer> getAllUnreadCount();
}
