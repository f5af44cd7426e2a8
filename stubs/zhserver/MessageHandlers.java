/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: messages: single (2) and group (17) chat relay, recall and read events (10).
 * Every message taken is kept in State.chatMessages; it is pushed to the receivers that are
 * connected and queued in State.offlineChat for the others (SyncHandlers answers the offline pull).
 * History (2/115) is answered from the kept messages.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static zhserver.ZhServer.ok;
import static zhserver.ZhServer.reply;

final class MessageHandlers {
    /**
     * Status bits of header 19 as MsgParser and MessageParser read them: sent by this user (on
     * another device), withdrawn.
     */
    private static final long STATUS_SENT = 0x02;
    private static final long STATUS_WITHDRAWN = 0x20;
    /**
     * Offline item kinds (GetChatMsgBroker): chat message, withdrawal, single and group read
     * receipt.
     */
    private static final int KIND_CHAT = 0;
    private static final int KIND_WITHDRAW = 6;
    private static final int KIND_RECEIPT = 9;
    private static final int KIND_GROUP_RECEIPT = 11;
    private static final int HISTORY_PAGE = 20;

    private final State state;

    private MessageHandlers(ZhServer server) {
        this.state = server.state();
    }

    static void register(ZhServer server) {
        MessageHandlers h = new MessageHandlers(server);
        server.on(2, 1, h::sendToUser);
        server.on(2, 81, h::sendToUser);
        server.on(17, 0, h::sendToGroup);
        server.on(2, 115, h::history);
        server.on(10, 106, h::withdraw);
    }

    /**
     * 2/1 (81 with verification): H2 target user, H5 message id, H10 type (none = text), bodies,
     * H28/H18 when encrypted. Answers H21 = H6 = the server sequence; an id that is no user gets
     * 0x84. The receiver gets the message as method 2 with H1 = sender.
     */
    private CinResponse sendToUser(Conn conn, CinRequest req) {
        long target = req.getInt64Header((byte) 2, 0L);
        if (state.user(target) == null) {
            return reply(req, 0x84);
        }
        State.ChatMessage m = take(conn.userId, target, req, 22);
        if (m == null) {
            return reply(req, 0x82);
        }
        deliver(m, target);
        return accepted(req, m);
    }

    /**
     * 17: H22 sender, H2 group, H5, H10, bodies. A group the sender is not in gets 0x84. Every
     * other member gets method 17 with H1 = group, H22 = sender.
     */
    private CinResponse sendToGroup(Conn conn, CinRequest req) {
        State.Group g = state.groups.get(req.getInt64Header((byte) 2, 0L));
        if (g == null || !g.members.containsKey(conn.userId)) {
            return reply(req, 0x84);
        }
        State.ChatMessage m = take(conn.userId, g.id, req, -1);
        if (m == null) {
            return reply(req, 0x82);
        }
        for (Long member : new ArrayList<>(g.members.keySet())) {
            if (member != conn.userId) {
                deliver(m, member);
            }
        }
        return accepted(req, m);
    }

    private CinResponse accepted(CinRequest req, State.ChatMessage m) {
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, m.seq));
        resp.addHeader(new CinHeader((byte) 6, m.seq));
        return resp;
    }

    /**
     * Keeps a sent message: the request's own headers (those of the message's detail) and its
     * bodies, decrypted with the sender's token when H28 is there. keepType is a header kept from
     * the request that is otherwise addressing (22 for method 2), or -1.
     */
    private State.ChatMessage take(long sender, long target, CinRequest req, int keepType) {
        byte[] id = req.getBytesHeader((byte) 5);
        if (id == null || id.length == 0) {
            return null;
        }
        byte[] uuid = req.getBytesHeader((byte) 28);
        CinMessage content = new CinMessage(req.getMethod());
        for (CinHeader h : req.getHeaders()) {
            int t = h.getType() & 0xFF;
            boolean addressing = t <= 5 || t == 13 || t == 19 || t == 21 || t == 22 || t == 28;
            if ((addressing && t != keepType) || (uuid != null && t == 18)) {
                continue;
            }
            content.addHeader(h);
        }
        for (CinBody b : req.getBodys()) {
            byte[] value = b.getValue();
            if (uuid != null) {
                CinHelper.MESSAGE_ENC_TYPE type = req.getInt64Header((byte) 18, 1L) == 2
                        ? CinHelper.MESSAGE_ENC_TYPE.SMS4 : CinHelper.MESSAGE_ENC_TYPE.AES;
                value = CinHelper.getDecodeToken(value, state.user(sender).acpToken, uuid, type);
                if (value == null) {
                    return null;
                }
            }
            content.addBody(new CinBody(value));
        }
        return state.addChatMessage(CinHelper.bytes2Hex(id), sender, target, state.nextSeq(), content);
    }

    /**
     * The message as the viewer sees it, in the push layout: method 2 with H1 = the other party
     * and H2 = the viewer, or method 17 with H1 = group and H22 = sender; H19 marks the viewer's
     * own messages and withdrawn ones.
     */
    private CinRequest view(State.ChatMessage m, long viewer) {
        State.Group g = state.groups.get(m.targetId);
        CinRequest req = new CinRequest((byte) (g != null ? 17 : 2));
        if (g != null) {
            req.addHeader(new CinHeader((byte) 1, g.id));
            req.addHeader(new CinHeader((byte) 22, m.senderId));
            req.addHeader(new CinHeader((byte) 24, g.version));
            req.addHeader(new CinHeader((byte) 70, g.avatarId));
        } else {
            long other = viewer == m.senderId ? m.targetId : m.senderId;
            req.addHeader(new CinHeader((byte) 1, other));
            req.addHeader(new CinHeader((byte) 2, viewer));
            req.addHeader(new CinHeader((byte) 24, state.user(other).version));
        }
        req.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(m.id)));
        req.addHeader(new CinHeader((byte) 21, m.seq));
        long status = (viewer == m.senderId ? STATUS_SENT : 0) | (m.withdrawn ? STATUS_WITHDRAWN : 0);
        if (status != 0) {
            req.addHeader(new CinHeader((byte) 19, status));
        }
        for (CinHeader h : m.content.getHeaders()) {
            req.addHeader(h);
        }
        for (CinBody b : m.content.getBodys()) {
            req.addBody(new CinBody(b.getValue()));
        }
        return req;
    }

    /**
     * Pushes the message to a receiver who is connected; queues it for the offline pull otherwise.
     */
    private void deliver(State.ChatMessage m, long receiver) {
        CinRequest push = view(m, receiver);
        Conn c = state.connection(receiver);
        if (c != null) {
            c.push(push, null);
        } else {
            long session = state.groups.containsKey(m.targetId) ? m.targetId : m.senderId;
            state.queueOffline(state.offlineChat, receiver, session, KIND_CHAT, push);
        }
    }

    /**
     * 2/115, H1 = H2 = self, H11 session (optional), H10 before this time (optional), H12 count,
     * H18 how many the client already took (used only without H10). Bodies per session {H1
     * session, session details, bodies {H10 = 0, body = message}}, newest first; H19 = the
     * earliest time given; H20 when nothing older remains.
     */
    private CinResponse history(Conn conn, CinRequest req) {
        long self = conn.userId;
        long session = req.getInt64Header((byte) 11, 0L);
        long before = req.getInt64Header((byte) 10, 0L);
        int count = (int) req.getInt64Header((byte) 12, 0L);
        int skip = before > 0 ? 0 : (int) req.getInt64Header((byte) 18, 0L);
        List<State.ChatMessage> mine = new ArrayList<>();
        for (int i = state.chatMessages.size() - 1; i >= 0; i--) {
            State.ChatMessage m = state.chatMessages.get(i);
            long other = sessionOf(m, self);
            if (other > 0 && (session <= 0 || session == other) && (before <= 0 || m.seq < before)) {
                mine.add(m);
            }
        }
        int end = Math.min(mine.size(), skip + (count > 0 ? count : HISTORY_PAGE));
        Map<Long, CinMessage> sessions = new LinkedHashMap<>();
        long earliest = 0;
        for (State.ChatMessage m : mine.subList(Math.min(skip, end), end)) {
            long other = sessionOf(m, self);
            CinMessage s = sessions.get(other);
            if (s == null) {
                s = new CinMessage((byte) 2);
                s.addHeader(new CinHeader((byte) 1, other));
                addSessionInfo(s, other);
                sessions.put(other, s);
            }
            CinMessage item = new CinMessage((byte) 2);
            item.addHeader(new CinHeader((byte) 10, (long) KIND_CHAT));
            item.addBody(view(m, self).toBytes());
            s.addBody(item.toBytes());
            earliest = m.seq;
        }
        CinResponse resp = ok(req);
        for (CinMessage s : sessions.values()) {
            resp.addBody(s.toBytes());
        }
        if (earliest > 0) {
            resp.addHeader(new CinHeader((byte) 19, earliest));
        }
        if (end >= mine.size()) {
            resp.addHeader(new CinHeader((byte) 20, 1L));
        }
        return resp;
    }

    /**
     * The session a message belongs to for this user (the other user, or the group), or 0 when the
     * user may not see it.
     */
    private long sessionOf(State.ChatMessage m, long self) {
        State.Group g = state.groups.get(m.targetId);
        if (g != null) {
            return g.members.containsKey(self) ? g.id : 0;
        }
        return m.senderId == self ? m.targetId : m.targetId == self ? m.senderId : 0;
    }

    /**
     * The offline session layout of UserDetail / GroupDetail.parseDetailOffline.
     */
    private void addSessionInfo(CinMessage s, long id) {
        State.User u = state.user(id);
        State.Group g = state.groups.get(id);
        if (u != null) {
            s.addHeader(new CinHeader((byte) 23, u.name + "/" + u.nickname));
            s.addHeader(new CinHeader((byte) 70, u.portraitId));
            s.addHeader(new CinHeader((byte) 24, u.version));
        } else if (g != null) {
            s.addHeader(new CinHeader((byte) 2, g.version));
            s.addHeader(new CinHeader((byte) 3, g.name));
            s.addHeader(new CinHeader((byte) 5, (long) g.type));
            s.addHeader(new CinHeader((byte) 6, (long) g.members.size()));
            s.addHeader(new CinHeader((byte) 7, g.avatarId));
            s.addHeader(new CinHeader((byte) 8, g.ownerId));
        }
    }

    /**
     * 10/106 (UndoMsgBroker): H1 self, H2 session, H18 the message's server sequence, H10 1 for a
     * custom message of subtype 4. Only the sender withdraws; an unknown message gets 0x84. The
     * receivers get 10/106 {H1 session as they see it, H2 sender, H-126 message id, H18 sequence},
     * or an offline item of kind 6 {H18 sequence}.
     */
    private CinResponse withdraw(Conn conn, CinRequest req) {
        long session = req.getInt64Header((byte) 2, 0L);
        long seq = req.getInt64Header((byte) 18, 0L);
        State.ChatMessage m = null;
        for (State.ChatMessage c : state.chatMessages) {
            if (c.seq == seq && c.targetId == session && c.senderId == conn.userId) {
                m = c;
            }
        }
        if (m == null || m.withdrawn) {
            return reply(req, 0x84);
        }
        m.withdrawn = true;
        State.Group g = state.groups.get(m.targetId);
        List<Long> receivers = new ArrayList<>();
        if (g != null) {
            receivers.addAll(g.members.keySet());
            receivers.remove(m.senderId);
        } else {
            receivers.add(m.targetId);
        }
        for (long r : receivers) {
            long seen = g != null ? g.id : m.senderId;
            Conn c = state.connection(r);
            if (c != null) {
                CinRequest push = new CinRequest((byte) 10);
                push.addHeader(new CinHeader((byte) 13, 106L));
                push.addHeader(new CinHeader((byte) 1, seen));
                push.addHeader(new CinHeader((byte) 2, m.senderId));
                push.addHeader(new CinHeader((byte) -126, CinHelper.toByteArray(m.id)));
                push.addHeader(new CinHeader((byte) 18, m.seq));
                c.push(push, null);
            } else {
                CinMessage item = new CinMessage((byte) 10);
                item.addHeader(new CinHeader((byte) 18, m.seq));
                state.queueOffline(state.offlineChat, r, seen, KIND_WITHDRAW, item);
            }
        }
        return ok(req);
    }

    /**
     * A read receipt: the reader has read the session up to version (a server sequence). In a
     * single chat the other user gets 10/114 {H1 = H2 = reader, H21 version}; in a group every
     * other member gets 10/119 {H1 group, H2 reader, H18 that member, H21 version}. Users not
     * connected get an offline item (kind 9 / 11, {H21 version}). For the read-version upload
     * (1/0xA2) to call for each record.
     */
    static void readReceipt(State state, long reader, long session, long version) {
        State.Group g = state.groups.get(session);
        List<Long> receivers = new ArrayList<>();
        if (g != null) {
            receivers.addAll(g.members.keySet());
            receivers.remove(reader);
        } else if (state.user(session) != null) {
            receivers.add(session);
        }
        for (long r : receivers) {
            Conn c = state.connection(r);
            if (c != null) {
                CinRequest push = new CinRequest((byte) 10);
                push.addHeader(new CinHeader((byte) 13, g != null ? 119L : 114L));
                push.addHeader(new CinHeader((byte) 1, g != null ? g.id : reader));
                push.addHeader(new CinHeader((byte) 2, reader));
                if (g != null) {
                    push.addHeader(new CinHeader((byte) 18, r));
                }
                push.addHeader(new CinHeader((byte) 21, version));
                c.push(push, null);
            } else {
                CinMessage item = new CinMessage((byte) 10);
                item.addHeader(new CinHeader((byte) 21, version));
                state.queueOffline(state.offlineChat, r, g != null ? g.id : reader,
                        g != null ? KIND_GROUP_RECEIPT : KIND_RECEIPT, item);
            }
        }
    }
}
