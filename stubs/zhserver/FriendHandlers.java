/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: friend requests and relations
 * (method 98), as the brokers in im/protocol/friend send and read them. 17 friend list, 19 one
 * friend, 20 send a request, 21 agree, 22 remove, 23 remark, 24 do-not-disturb. A new request is
 * pushed to its target as 98/0x30 and an agreement to the applicant as 98/0x31 (the layout of
 * FriendEventReceiver); a user who is not connected gets them in the offline chat queue (kinds 13
 * and 14, the same message).
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;
import static zhserver.ZhServer.reply;

final class FriendHandlers {
    private static final long EVENT_APPLY = 0x30;
    private static final long EVENT_AGREE = 0x31;

    private final ZhServer server;
    private final State state;

    private FriendHandlers(ZhServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ZhServer server) {
        FriendHandlers h = new FriendHandlers(server);
        server.on(98, 17, h::friendList);
        server.on(98, 19, h::refreshFriend);
        server.on(98, 20, h::addFriend);
        server.on(98, 21, h::agreeFriend);
        server.on(98, 22, h::removeFriend);
        server.on(98, 23, h::updateRemark);
        server.on(98, 24, h::setDnd);
    }

    /**
     * 98/17, H65 index, H66 size: one body per friend {H1 id, user headers}, H67 = 1 on the last
     * page.
     */
    private CinResponse friendList(Conn conn, CinRequest req) {
        List<State.Friend> all = new ArrayList<>(friendsOf(conn.userId).values());
        int index = (int) req.getInt64Header((byte) 65, 0L);
        int size = (int) req.getInt64Header((byte) 66, 100L);
        int end = Math.min(all.size(), index + size);
        CinResponse resp = ok(req);
        for (int i = index; i < end; i++) {
            State.User u = state.user(all.get(i).id);
            CinMessage m = new CinMessage((byte) 98);
            m.addHeader(new CinHeader((byte) 1, u.id));
            addUser(m, conn.userId, u);
            resp.addBody(m.toBytes());
        }
        resp.addHeader(new CinHeader((byte) 67, end >= all.size() ? 1L : 0L));
        return resp;
    }

    /**
     * 98/19, H2 user: the user headers as the caller sees that user; 0x84 for an unknown user.
     */
    private CinResponse refreshFriend(Conn conn, CinRequest req) {
        State.User u = state.user(req.getInt64Header((byte) 2, 0L));
        if (u == null) {
            return fail(req, 0x84, "no such user");
        }
        CinResponse resp = ok(req);
        addUser(resp, conn.userId, u);
        return resp;
    }

    /**
     * 98/20, H2 target, H26 summary, H28 source: keeps the request and answers with the target's
     * user headers and H25 time (H22 = 1 when they are friends already, and then nothing is kept).
     * The target gets 98/0x30. A request to oneself is refused (0x82), to an unknown user 0x84.
     */
    private CinResponse addFriend(Conn conn, CinRequest req) {
        long targetId = req.getInt64Header((byte) 2, 0L);
        State.User target = state.user(targetId);
        if (targetId == conn.userId) {
            return fail(req, 0x82, "cannot add oneself");
        }
        if (target == null) {
            return fail(req, 0x84, "no such user");
        }
        CinResponse resp = ok(req);
        addUser(resp, conn.userId, target);
        if (friendsOf(conn.userId).containsKey(targetId)) {
            resp.addHeader(new CinHeader((byte) 25, state.nextSeq()));
            return resp;
        }
        State.FriendApply apply = state.friendApplies.computeIfAbsent(conn.userId + "-" + targetId,
                k -> new State.FriendApply(conn.userId, targetId));
        apply.summary = req.getStringHeader((byte) 26, "");
        apply.source = (int) req.getInt64Header((byte) 28, 0L);
        apply.status = 0;
        apply.time = state.nextSeq();
        resp.addHeader(new CinHeader((byte) 25, apply.time));
        conn.send(resp);
        tell(targetId, EVENT_APPLY, 13, apply, state.user(conn.userId));
        return null;
    }

    /**
     * 98/21, H2 applicant, H23 = 1: agrees to the applicant's pending request, makes both friends
     * and answers with the applicant's user headers and H25 time; the applicant gets 98/0x31.
     * 0x90 with the same headers when it was agreed already; 0x84 when there is no such request.
     */
    private CinResponse agreeFriend(Conn conn, CinRequest req) {
        long applicantId = req.getInt64Header((byte) 2, 0L);
        State.FriendApply apply = state.friendApplies.get(applicantId + "-" + conn.userId);
        if (apply == null || req.getInt64Header((byte) 23, 0L) != 1) {
            return fail(req, 0x84, "no such friend request");
        }
        boolean agreed = apply.status == 1 && friendsOf(conn.userId).containsKey(applicantId);
        CinResponse resp = reply(req, agreed ? 0x90 : 0x80);
        if (!agreed) {
            apply.status = 1;
            apply.time = state.nextSeq();
            state.befriend(conn.userId, applicantId);
        }
        addUser(resp, conn.userId, state.user(applicantId));
        resp.addHeader(new CinHeader((byte) 25, apply.time));
        if (agreed) {
            return resp;
        }
        conn.send(resp);
        tell(applicantId, EVENT_AGREE, 14, apply, state.user(conn.userId));
        return null;
    }

    /**
     * 98/22, H2 friend: the caller's side of the friendship ends (the friend keeps theirs); 0x84
     * when they are not friends.
     */
    private CinResponse removeFriend(Conn conn, CinRequest req) {
        if (friendsOf(conn.userId).remove(req.getInt64Header((byte) 2, 0L)) == null) {
            return fail(req, 0x84, "not a friend");
        }
        return ok(req);
    }

    /**
     * 98/23, H2 friend, H19 remark; 0x84 when they are not friends.
     */
    private CinResponse updateRemark(Conn conn, CinRequest req) {
        State.Friend f = friendsOf(conn.userId).get(req.getInt64Header((byte) 2, 0L));
        if (f == null) {
            return fail(req, 0x84, "not a friend");
        }
        f.remark = req.getStringHeader((byte) 19, "");
        return ok(req);
    }

    /**
     * 98/24, H2 friend, H20 message setting (1 do-not-disturb); 0x84 when they are not friends.
     */
    private CinResponse setDnd(Conn conn, CinRequest req) {
        State.Friend f = friendsOf(conn.userId).get(req.getInt64Header((byte) 2, 0L));
        if (f == null) {
            return fail(req, 0x84, "not a friend");
        }
        f.msgSet = (int) req.getInt64Header((byte) 20, 0L);
        return ok(req);
    }

    private Map<Long, State.Friend> friendsOf(long userId) {
        return state.friends.getOrDefault(userId, Collections.emptyMap());
    }

    /**
     * Pushes a friend event about the apply to the user, from the other side of it (the user
     * headers of who acted, as the receiver sees them); queued offline when the user is away.
     */
    private void tell(long userId, long event, int offlineKind, State.FriendApply apply, State.User actor) {
        CinRequest push = new CinRequest((byte) 98);
        push.addHeader(new CinHeader((byte) 13, event));
        push.addHeader(new CinHeader((byte) 1, actor.id));
        push.addHeader(new CinHeader((byte) 2, userId));
        addUser(push, userId, actor);
        push.addHeader(new CinHeader((byte) 23, (long) apply.status));
        push.addHeader(new CinHeader((byte) 26, apply.summary));
        push.addHeader(new CinHeader((byte) 25, apply.time));
        if (!server.push(userId, push, null)) {
            state.queueOffline(state.offlineChat, userId, actor.id, offlineKind, push);
        }
    }

    /**
     * The friend headers of a user as the viewer sees them: H17 name, H18 nickname, H19 remark,
     * H20 message setting, H21 version, H22 relation (1 friend, 0 none), H65 openId, H70 portrait
     * id, H120 portrait url, H103 detail url.
     */
    private void addUser(CinMessage m, long viewerId, State.User u) {
        State.Friend f = friendsOf(viewerId).get(u.id);
        m.addHeader(new CinHeader((byte) 17, u.name));
        m.addHeader(new CinHeader((byte) 18, u.nickname));
        m.addHeader(new CinHeader((byte) 19, f == null ? "" : f.remark));
        m.addHeader(new CinHeader((byte) 20, f == null ? 0L : f.msgSet));
        m.addHeader(new CinHeader((byte) 21, u.version));
        m.addHeader(new CinHeader((byte) 22, f == null ? 0L : 1L));
        m.addHeader(new CinHeader((byte) 65, u.openId));
        m.addHeader(new CinHeader((byte) 70, u.portraitId));
        m.addHeader(new CinHeader((byte) 120, u.portraitUrl));
        m.addHeader(new CinHeader((byte) 103, u.detailUrl));
    }
}
