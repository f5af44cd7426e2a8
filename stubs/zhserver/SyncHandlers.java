/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: what the client asks right
 * after logon, answered from the state. Group list pages (16/0x54), followed public accounts
 * (30/17), the offline queues with their clears (chat 2/13 and 4/111, or 52 and 53 on pads;
 * public messages 31/3 and 31/4; public notices 86/5 and 86/6) and read versions (method 1:
 * 0xA2 upload, 0xA3 fetch, 0xA4 unread count).
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static zhserver.ZhServer.ok;

class SyncHandlers {
    private static final int GROUP_PAGE = 20;
    private static final int PUBLIC_PAGE = 20;
    private static final int OFFLINE_PAGE = 20;

    private final State state;

    private SyncHandlers(ZhServer server) {
        this.state = server.state();
    }

    static void register(ZhServer s) {
        SyncHandlers h = new SyncHandlers(s);
        s.on(16, 0x54, h::groupListPage);
        s.on(30, 17, h::followedPublicPage);
        s.on(2, 13, h::offlineChat);
        s.on(2, 52, h::offlineChat);
        s.on(4, 111, h::clearOfflineChat);
        s.on(4, 53, h::clearOfflineChat);
        s.on(31, 3, h::offlinePublic);
        s.on(31, 4, h::clearOfflinePublic);
        s.on(86, 5, h::offlineNotify);
        s.on(86, 6, h::clearOfflineNotify);
        s.on(1, 0xA2, h::uploadReadVersions);
        s.on(1, 0xA3, h::readVersions);
        s.on(1, 0xA4, h::uploadUnread);
    }

    /**
     * 16/0x54, H22 offset, H10 group type (0 = all): H19 = 1 while more follow; each body has H1,
     * H3 to H8 (all read without null checks).
     */
    private CinResponse groupListPage(Conn conn, CinRequest req) {
        int offset = (int) req.getInt64Header((byte) 22, 0L);
        long type = req.getInt64Header((byte) 10, 0L);
        List<State.Group> mine = new ArrayList<>();
        for (State.Group g : state.groups.values()) {
            if (g.members.containsKey(conn.userId) && (type == 0 || g.type == type)) {
                mine.add(g);
            }
        }
        int end = Math.min(mine.size(), offset + GROUP_PAGE);
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 19, end < mine.size() ? 1L : 0L));
        for (int i = offset; i < end; i++) {
            State.Group g = mine.get(i);
            CinMessage m = new CinMessage((byte) 16);
            m.addHeader(new CinHeader((byte) 1, g.id));
            addGroupHeaders(m, g);
            resp.addBody(m.toBytes());
        }
        return resp;
    }

    /**
     * 30/17, H22 page number: H22 = 1 while another page follows (required); one body per account.
     */
    private CinResponse followedPublicPage(Conn conn, CinRequest req) {
        int page = (int) req.getInt64Header((byte) 22, 0L);
        List<Long> ids = new ArrayList<>(state.follows.getOrDefault(conn.userId, Collections.emptySet()));
        int start = Math.min(ids.size(), page * PUBLIC_PAGE);
        int end = Math.min(ids.size(), start + PUBLIC_PAGE);
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 22, end < ids.size() ? 1L : 0L));
        for (Long id : ids.subList(start, end)) {
            State.PublicAccount p = state.publics.get(id);
            if (p == null) {
                continue;
            }
            resp.addBody(PublicHandlers.account(state, p, conn.userId).toBytes());
        }
        return resp;
    }

    /**
     * 2/13: one body per pending item, {H1 session, session details, body {H10 kind, H22 clear
     * sequence, body = the message}}; H19 when more remain. No bodies = nothing pending.
     */
    private CinResponse offlineChat(Conn conn, CinRequest req) {
        List<State.Pending> queue = state.offlineChat.getOrDefault(conn.userId, Collections.emptyList());
        CinResponse resp = ok(req);
        for (State.Pending p : queue.subList(0, Math.min(queue.size(), OFFLINE_PAGE))) {
            CinMessage item = new CinMessage((byte) 2);
            item.addHeader(new CinHeader((byte) 10, (long) p.kind));
            item.addHeader(new CinHeader((byte) 22, p.clrSeq));
            item.addBody(p.content.toBytes());
            CinMessage session = new CinMessage((byte) 2);
            session.addHeader(new CinHeader((byte) 1, p.sessionId));
            addSessionDetail(session, conn.userId, p.sessionId);
            session.addBody(item.toBytes());
            resp.addBody(session.toBytes());
        }
        if (queue.size() > OFFLINE_PAGE) {
            resp.addHeader(new CinHeader((byte) 19, 1L));
        }
        return resp;
    }

    /**
     * H3 name, H4 alias, H5 type, H6 member count, H7 portrait, H8 owner: a group in its list page
     * and in its offline session details.
     */
    private static void addGroupHeaders(CinMessage m, State.Group g) {
        m.addHeader(new CinHeader((byte) 3, g.name));
        m.addHeader(new CinHeader((byte) 4, g.alias));
        m.addHeader(new CinHeader((byte) 5, (long) g.type));
        m.addHeader(new CinHeader((byte) 6, (long) g.members.size()));
        m.addHeader(new CinHeader((byte) 7, g.avatarId));
        m.addHeader(new CinHeader((byte) 8, g.ownerId));
    }

    /**
     * The offline session layout of UserDetail / GroupDetail.parseDetailOffline.
     */
    private void addSessionDetail(CinMessage m, long self, long sessionId) {
        State.User u = state.user(sessionId);
        State.Group g = state.groups.get(sessionId);
        if (u != null) {
            m.addHeader(new CinHeader((byte) 23, u.name + "/" + u.nickname));
            m.addHeader(new CinHeader((byte) 70, u.portraitId));
            byte[] url = u.portraitUrl.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < url.length; i += 255) {
                byte[] part = new byte[Math.min(255, url.length - i)];
                System.arraycopy(url, i, part, 0, part.length);
                m.addHeader(new CinHeader((byte) 55, part));
            }
            m.addHeader(new CinHeader((byte) 24, u.version));
        } else if (g != null) {
            m.addHeader(new CinHeader((byte) 2, g.version));
            addGroupHeaders(m, g);
        }
        Long read = state.readVersions.getOrDefault(self, Collections.emptyMap()).get(sessionId);
        if (read != null && read > 0) {
            m.addHeader(new CinHeader((byte) 21, read));
        }
    }

    /**
     * 4/111, H19 × clear sequences, H24 × failed sequences: both leave the queue.
     */
    private CinResponse clearOfflineChat(Conn conn, CinRequest req) {
        clear(state.offlineChat, conn.userId, req);
        return ok(req);
    }

    /**
     * 31/3: one body per pending public message {H22 clear sequence, H23 name, H70 avatar, body =
     * the message}; H22 = 1 on the last page.
     */
    private CinResponse offlinePublic(Conn conn, CinRequest req) {
        return publicQueue(state.offlinePublic, conn.userId, req, 31);
    }

    private CinResponse clearOfflinePublic(Conn conn, CinRequest req) {
        clear(state.offlinePublic, conn.userId, req);
        return ok(req);
    }

    /**
     * 86/5: the same layout as 31/3, for public notices.
     */
    private CinResponse offlineNotify(Conn conn, CinRequest req) {
        return publicQueue(state.offlineNotify, conn.userId, req, 86);
    }

    private CinResponse clearOfflineNotify(Conn conn, CinRequest req) {
        clear(state.offlineNotify, conn.userId, req);
        return ok(req);
    }

    private CinResponse publicQueue(Map<Long, List<State.Pending>> queues, long self, CinRequest req, int method) {
        List<State.Pending> queue = queues.getOrDefault(self, Collections.emptyList());
        CinResponse resp = ok(req);
        for (State.Pending p : queue.subList(0, Math.min(queue.size(), OFFLINE_PAGE))) {
            CinMessage item = new CinMessage((byte) method);
            item.addHeader(new CinHeader((byte) 22, p.clrSeq));
            State.PublicAccount pub = state.publics.get(p.sessionId);
            if (pub != null) {
                item.addHeader(new CinHeader((byte) 23, pub.name));
                item.addHeader(new CinHeader((byte) 70, pub.avatarId));
            }
            item.addBody(p.content.toBytes());
            resp.addBody(item.toBytes());
        }
        if (!queue.isEmpty()) {
            resp.addHeader(new CinHeader((byte) 22, queue.size() > OFFLINE_PAGE ? 0L : 1L));
        }
        return resp;
    }

    private void clear(Map<Long, List<State.Pending>> queues, long self, CinRequest req) {
        Set<Long> done = new HashSet<>();
        for (CinHeader h : req.getHeaders((byte) 19)) {
            done.add(h.getInt64());
        }
        Set<Long> failed = new HashSet<>();
        for (CinHeader h : req.getHeaders((byte) 24)) {
            failed.add(h.getInt64());
        }
        List<State.Pending> queue = queues.getOrDefault(self, Collections.emptyList());
        for (Iterator<State.Pending> it = queue.iterator(); it.hasNext(); ) {
            State.Pending p = it.next();
            long seq = p.content.getInt64Header((byte) 21, 0L);
            if (failed.contains(p.clrSeq) || failed.contains(seq)) {
                ZhServer.log("user " + self + " failed offline item " + p.clrSeq + ": " + ZhServer.describe(p.content));
                it.remove();
            } else if (done.contains(p.clrSeq)) {
                it.remove();
            }
        }
    }

    /**
     * 1/0xA2, bodies {H18 session, H21 read version}: kept (the highest wins); H18 × sessions.
     */
    private CinResponse uploadReadVersions(Conn conn, CinRequest req) {
        Map<Long, Long> mine = state.readVersions.computeIfAbsent(conn.userId, k -> new HashMap<>());
        CinResponse resp = ok(req);
        for (CinBody body : req.getBodys()) {
            CinMessage m = CinHelper.parseMsgFromBody(body);
            if (m == null) {
                continue;
            }
            long tid = m.getInt64Header((byte) 18, 0L);
            long ver = m.getInt64Header((byte) 21, 0L);
            mine.merge(tid, ver, Math::max);
            resp.addHeader(new CinHeader((byte) 18, tid));
        }
        return resp;
    }

    /**
     * 1/0xA3, H18 × session ids: bodies {H18 session, H21 read version} for those known.
     */
    private CinResponse readVersions(Conn conn, CinRequest req) {
        Map<Long, Long> mine = state.readVersions.getOrDefault(conn.userId, Collections.emptyMap());
        CinResponse resp = ok(req);
        for (CinHeader h : req.getHeaders((byte) 18)) {
            Long ver = mine.get(h.getInt64());
            if (ver != null && ver > 0) {
                CinMessage m = new CinMessage((byte) 1);
                m.addHeader(new CinHeader((byte) 18, h.getInt64()));
                m.addHeader(new CinHeader((byte) 21, ver));
                resp.addBody(m.toBytes());
            }
        }
        return resp;
    }

    /**
     * 1/0xA4, H18 session, H21 unread count: kept; the answer carries H18 and the count now kept.
     */
    private CinResponse uploadUnread(Conn conn, CinRequest req) {
        long sessionId = req.getInt64Header((byte) 18, 0L);
        Map<Long, Integer> mine = state.unreadCounts.computeIfAbsent(conn.userId, k -> new HashMap<>());
        mine.put(sessionId, (int) req.getInt64Header((byte) 21, 0L));
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 18, sessionId));
        resp.addHeader(new CinHeader((byte) 21, (long) mine.get(sessionId)));
        return resp;
    }
}
