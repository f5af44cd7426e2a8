/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: groups and members (method 16),
 * as the brokers in im/protocol/group send them and their *Req callers in service/group read the
 * answers. 0 create, 1 rename, 2 invite, 3 quit or kick, 4 total info, 6 do-not-disturb, 7 info,
 * 8 join, 49 new owner, 53/54 QR code, 80/81/82 invitation approval (switch, list, check), 86/87
 * announcement, 89 dissolve, 97 portrait (the list page 16/0x54 is SyncHandlers'). Every change
 * raises the group version, which answers carry in H21, and is pushed to the other members in the
 * layouts GroupEventReceiver reads: 16/21 created, 16/16 pulled in, 16/17 info changed, 16/18
 * members entered, 16/19 members left, 16/22 new owner, 16/83 approval switch, 10/109 an
 * invitation waits for the owner, 10/110 announcement. A member who is not connected misses them.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;
import static zhserver.ZhServer.reply;

final class GroupHandlers {
    private final ZhServer server;
    private final State state;

    private GroupHandlers(ZhServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ZhServer server) {
        GroupHandlers h = new GroupHandlers(server);
        server.on(16, 0, h::create);
        server.on(16, 1, h::rename);
        server.on(16, 2, h::invite);
        server.on(16, 3, h::quitOrKick);
        server.on(16, 4, h::totalInfo);
        server.on(16, 6, h::setDnd);
        server.on(16, 7, h::info);
        server.on(16, 8, h::join);
        server.on(16, 49, h::changeOwner);
        server.on(16, 53, h::fetchQr);
        server.on(16, 54, h::parseQr);
        server.on(16, 80, h::setApply);
        server.on(16, 81, h::applyList);
        server.on(16, 82, h::checkApply);
        server.on(16, 86, h::publishNotice);
        server.on(16, 87, h::getNotice);
        server.on(16, 89, h::dissolve);
        server.on(16, 97, h::portrait);
    }

    /**
     * 16 without H13: H23 name, H70/H71 portrait, H22 × member user ids or 32-character openIds.
     * Answers H18 group id, H19 member limit, H21 version and, in the form the members came in
     * (H23 ids, H119 openIds), the creator followed by the members that could not be added: the
     * creator's own id tells CreateGroupReq that no one else failed. The members get 16/21.
     */
    private CinResponse create(Conn conn, CinRequest req) {
        State.User self = state.user(conn.userId);
        State.Group g = state.addGroup(req.getStringHeader((byte) 23, ""), conn.userId);
        g.type = 1;
        g.avatarId = req.getStringHeader((byte) 70, "");
        List<CinHeader> asked = req.getHeaders((byte) 22);
        boolean byOpenId = !asked.isEmpty() && asked.get(0).getValueLength() == 32;
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 18, g.id));
        resp.addHeader(new CinHeader((byte) 19, (long) g.maxMembers));
        resp.addHeader(new CinHeader((byte) 21, g.version));
        resp.addHeader(byOpenId ? new CinHeader((byte) 119, self.openId) : new CinHeader((byte) 23, self.id));
        for (CinHeader h : asked) {
            State.User u = byOpenId ? state.userByOpenId(h.getString()) : state.user(h.getInt64());
            if (u != null) {
                g.members.putIfAbsent(u.id, new State.Member(u.id));
            } else {
                resp.addHeader(byOpenId ? new CinHeader((byte) 119, h.getString()) : new CinHeader((byte) 23, h.getInt64()));
            }
        }
        conn.send(resp);
        CinMessage created = event(16, 21, g);
        created.addHeader(new CinHeader((byte) 2, conn.userId));
        created.addHeader(new CinHeader((byte) 23, g.name));
        created.addHeader(new CinHeader((byte) 70, g.avatarId));
        created.addHeader(new CinHeader((byte) 18, g.ownerId));
        created.addHeader(new CinHeader((byte) -96, (long) g.type));
        tell(others(g, conn.userId), created);
        return null;
    }

    /**
     * 16/1, H2 group, H23 new name, H22 the renamer's name, H7 intro: answers H21; the others get
     * 16/17 in the order GroupServiceImpl.onGroupInfoChange takes it from GroupEventReceiver (H18
     * version, H23 new name, H22 operator name, H70 portrait).
     */
    private CinResponse rename(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        g.name = req.getStringHeader((byte) 23, g.name);
        g.introduction = req.getStringHeader((byte) 7, g.introduction);
        g.version++;
        infoChanged(conn, req, g, req.getStringHeader((byte) 22, ""));
        return null;
    }

    /**
     * 16/97, H2 group, H70 portrait id, H71 size: the same answer and push as a rename.
     */
    private CinResponse portrait(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        g.avatarId = req.getStringHeader((byte) 70, "");
        g.version++;
        infoChanged(conn, req, g, state.user(conn.userId).name);
        return null;
    }

    private void infoChanged(Conn conn, CinRequest req, State.Group g, String operatorName) {
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, g.version));
        conn.send(resp);
        CinMessage changed = event(16, 17, g);
        changed.addHeader(new CinHeader((byte) 18, g.version));
        changed.addHeader(new CinHeader((byte) 23, g.name));
        changed.addHeader(new CinHeader((byte) 22, operatorName));
        changed.addHeader(new CinHeader((byte) 70, g.avatarId));
        tell(others(g, conn.userId), changed);
    }

    /**
     * 16/2, H2 group, H23 inviter name, bodies {H1 user id or openId, H2 name}. Users unknown or
     * in the group already come back in H23; 0x84 when no one is left. When the owner confirms
     * invitations and a member invites, the invitations wait (answer H10 = 1) and the owner gets
     * 10/109; otherwise they join: answer H21, 16/18 to the members, 16/16 to those pulled in.
     */
    private CinResponse invite(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        CinResponse resp = ok(req);
        List<Long> invited = new ArrayList<>();
        for (CinBody body : req.getBodys()) {
            CinMessage m = CinHelper.parseMsgFromBody(body);
            CinHeader id = m == null ? null : m.getHeader((byte) 1);
            if (id == null) {
                continue;
            }
            State.User u = id.getValueLength() == 32 ? state.userByOpenId(id.getString()) : state.user(id.getInt64());
            if (u == null || g.members.containsKey(u.id) || invited.contains(u.id)) {
                resp.addHeader(new CinHeader((byte) 23, u == null ? id.getInt64() : u.id));
            } else {
                invited.add(u.id);
            }
        }
        if (invited.isEmpty()) {
            return fail(req, 0x84, "no one to invite");
        }
        String inviterName = req.getStringHeader((byte) 23, "");
        if (g.applyType == 1 && g.ownerId != conn.userId) {
            long now = state.nextSeq();
            for (long id : invited) {
                g.applies.add(new State.GroupApply(conn.userId, id, now));
            }
            resp.addHeader(new CinHeader((byte) 10, 1L));
            resp.addHeader(new CinHeader((byte) 21, g.version));
            conn.send(resp);
            CinMessage waiting = event(10, 109, g);
            waiting.addHeader(new CinHeader((byte) 23, inviterName));
            waiting.addHeader(new CinHeader((byte) -5, now));
            tell(Arrays.asList(g.ownerId), waiting);
            return null;
        }
        List<Long> before = others(g, conn.userId);
        for (long id : invited) {
            g.members.put(id, new State.Member(id));
        }
        g.version++;
        resp.addHeader(new CinHeader((byte) 21, g.version));
        conn.send(resp);
        entered(g, before, invited, conn.userId, inviterName, true);
        return null;
    }

    /**
     * 16/18 to the given members: H21 version, H18 who brought them, H23 that one's name, H10 = 1
     * for an invitation (0 for a join), bodies {H1 id, H2 name, H71 portrait}; 16/16 to those
     * invited.
     */
    private void entered(State.Group g, Collection<Long> to, List<Long> in, long by, String byName, boolean invited) {
        CinMessage enter = event(16, 18, g);
        enter.addHeader(new CinHeader((byte) 21, g.version));
        enter.addHeader(new CinHeader((byte) 18, by));
        enter.addHeader(new CinHeader((byte) 23, byName));
        enter.addHeader(new CinHeader((byte) 10, invited ? 1L : 0L));
        for (long id : in) {
            enter.addBody(member(id).toBytes());
        }
        tell(to, enter);
        if (invited) {
            tell(in, event(16, 16, g));
        }
    }

    /**
     * 16/3, H2 group, H23 operator name: without bodies the caller quits (an owner who quits hands
     * the group to the next member, 16/22); with bodies {H1 id, H2 name} the owner kicks them
     * (0x83 for anyone else, 0x84 when one of them is not in the group). Answers H21; the members
     * left and the kicked get 16/19 (H21, H18 operator, H23 name, bodies {H1 id, H2 name}).
     */
    private CinResponse quitOrKick(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        CinMessage left = event(16, 19, g);
        List<Long> tellTo;
        if (req.getBodys().isEmpty()) {
            g.members.remove(conn.userId);
            tellTo = others(g, conn.userId);
        } else {
            if (g.ownerId != conn.userId) {
                return fail(req, 0x83, "only the owner kicks");
            }
            List<Long> kicked = new ArrayList<>();
            for (CinBody body : req.getBodys()) {
                long id = CinHelper.parseMsgFromBody(body).getInt64Header((byte) 1, 0L);
                if (!g.members.containsKey(id) || id == conn.userId) {
                    return fail(req, 0x84, "not in group: " + id);
                }
                kicked.add(id);
                left.addBody(member(id).toBytes());
            }
            tellTo = others(g, conn.userId);
            g.members.keySet().removeAll(kicked);
        }
        g.version++;
        left.addHeader(new CinHeader((byte) 21, g.version));
        left.addHeader(new CinHeader((byte) 18, conn.userId));
        left.addHeader(new CinHeader((byte) 23, req.getStringHeader((byte) 23, "")));
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, g.version));
        conn.send(resp);
        tell(tellTo, left);
        if (g.members.isEmpty()) {
            state.groups.remove(g.id);
        } else if (!g.members.containsKey(g.ownerId)) {
            newOwner(g, g.members.keySet().iterator().next(), conn.userId, others(g));
        }
        return null;
    }

    /**
     * 16/4, H2 group, H21 the caller's version: when it is current, the short answer (H11 member
     * count, H10 the caller's message setting, H70 portrait, H73 approval); else the full one, in
     * the order GroupTotalInfoReq.onInitOk takes it from the broker: H23 name, H19 member limit,
     * H22 owner, H10 message setting, H21 version, H25 alias, H18 type, H70 portrait, H11 member
     * count, H7 intro, H73 approval, bodies {H1 id, H2 name, H71 nickname, H119 openId, H3
     * portrait} of the members but the caller (the SDK keeps itself out of its member table).
     * 0x84 when the caller is not in the group.
     */
    private CinResponse totalInfo(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 11, (long) g.members.size()));
        resp.addHeader(new CinHeader((byte) 10, (long) g.members.get(conn.userId).msgType));
        resp.addHeader(new CinHeader((byte) 70, g.avatarId));
        resp.addHeader(new CinHeader((byte) 73, (long) g.applyType));
        if (req.getInt64Header((byte) 21, 0L) == g.version) {
            return resp;
        }
        resp.addHeader(new CinHeader((byte) 23, g.name));
        resp.addHeader(new CinHeader((byte) 19, (long) g.maxMembers));
        resp.addHeader(new CinHeader((byte) 22, g.ownerId));
        resp.addHeader(new CinHeader((byte) 21, g.version));
        resp.addHeader(new CinHeader((byte) 25, g.alias));
        resp.addHeader(new CinHeader((byte) 18, (long) g.type));
        resp.addHeader(new CinHeader((byte) 7, g.introduction));
        for (long id : others(g, conn.userId)) {
            State.User u = state.user(id);
            CinMessage m = member(id);
            m.addHeader(new CinHeader((byte) 119, u == null ? "" : u.openId));
            m.addHeader(new CinHeader((byte) 3, u == null ? "" : u.portraitId));
            resp.addBody(m.toBytes());
        }
        return resp;
    }

    /**
     * 16/6, H2 group, H7 message setting (2 do-not-disturb, 1 not): kept for the caller.
     */
    private CinResponse setDnd(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        g.members.get(conn.userId).msgType = (int) req.getInt64Header((byte) 7, 1L);
        return ok(req);
    }

    /**
     * 16/7, H2 group: H23 name, H70 portrait, H19 member count; 0x80 for one who may join, 0x90
     * for a member (GroupInfoReq reads that as "in the group"); 0x84 {H1 1, H2 text} when there is
     * no such group.
     */
    private CinResponse info(Conn conn, CinRequest req) {
        State.Group g = state.groups.get(req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return refuse(req, 1, "no such group");
        }
        CinResponse resp = reply(req, g.members.containsKey(conn.userId) ? 0x90 : 0x80);
        resp.addHeader(new CinHeader((byte) 23, g.name));
        resp.addHeader(new CinHeader((byte) 70, g.avatarId));
        resp.addHeader(new CinHeader((byte) 19, (long) g.members.size()));
        return resp;
    }

    /**
     * 16/8, H2 group, H23 own name, H10 who shared the QR code (0 none), H22 that one's name: the
     * caller joins (a member already gets 0x80 and nothing changes); the others get 16/18 with H10
     * = 0. 0x84 when there is no such group.
     */
    private CinResponse join(Conn conn, CinRequest req) {
        State.Group g = state.groups.get(req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "no such group");
        }
        if (g.members.containsKey(conn.userId)) {
            return ok(req);
        }
        List<Long> before = others(g);
        g.members.put(conn.userId, new State.Member(conn.userId));
        g.version++;
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, g.version));
        conn.send(resp);
        entered(g, before, Arrays.asList(conn.userId), req.getInt64Header((byte) 10, 0L),
                req.getStringHeader((byte) 22, ""), false);
        return null;
    }

    /**
     * 16/49, H19 group, H18 new owner (a member): owner only (0x83); answers H21; the others get
     * 16/22.
     */
    private CinResponse changeOwner(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 19, 0L));
        long to = req.getInt64Header((byte) 18, 0L);
        if (g == null || !g.members.containsKey(to)) {
            return fail(req, 0x84, "not in group");
        }
        if (g.ownerId != conn.userId) {
            return fail(req, 0x83, "not the owner");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, g.version + 1));
        conn.send(resp);
        newOwner(g, to, conn.userId, others(g, conn.userId));
        return null;
    }

    /**
     * Raises the version and pushes 16/22: H18 new owner, H21 version, H10 who handed it over.
     */
    private void newOwner(State.Group g, long to, long from, Collection<Long> tellTo) {
        g.ownerId = to;
        g.version++;
        CinMessage owner = event(16, 22, g);
        owner.addHeader(new CinHeader((byte) 18, to));
        owner.addHeader(new CinHeader((byte) 21, g.version));
        owner.addHeader(new CinHeader((byte) 10, from));
        tell(tellTo, owner);
    }

    /**
     * 16/53, H2 group: a QR code id for the group in H5; 0x84 {H1 503} for one not in the group.
     */
    private CinResponse fetchQr(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return refuse(req, 503, "not in group");
        }
        String code = CinHelper.bytes2Hex(State.random(8));
        state.groupQrCodes.put(code, new long[]{g.id, conn.userId});
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 5, code));
        return resp;
    }

    /**
     * 16/54, H6 QR code id: body {H2 group, H3 name, H4 member count, H70 portrait, H5 who asked
     * for the code, H6 0 in the group / 1 not, H7 approval}; 0x84 {H1 1} for an unknown code.
     */
    private CinResponse parseQr(Conn conn, CinRequest req) {
        long[] qr = state.groupQrCodes.get(req.getStringHeader((byte) 6, ""));
        State.Group g = qr == null ? null : state.groups.get(qr[0]);
        if (g == null) {
            return refuse(req, 1, "no such code");
        }
        State.User by = state.user(qr[1]);
        CinMessage m = new CinMessage((byte) 16);
        m.addHeader(new CinHeader((byte) 2, g.id));
        m.addHeader(new CinHeader((byte) 3, g.name));
        m.addHeader(new CinHeader((byte) 4, (long) g.members.size()));
        m.addHeader(new CinHeader((byte) 70, g.avatarId));
        m.addHeader(new CinHeader((byte) 5, by == null ? "" : by.name));
        m.addHeader(new CinHeader((byte) 6, g.members.containsKey(conn.userId) ? 0L : 1L));
        m.addHeader(new CinHeader((byte) 7, (long) g.applyType));
        CinResponse resp = ok(req);
        resp.addBody(m.toBytes());
        return resp;
    }

    /**
     * 16/80, H2 group, H10 1 the owner confirms invitations / 2 not: owner only; the others get
     * 16/83 with H10.
     */
    private CinResponse setApply(Conn conn, CinRequest req) {
        State.Group g = owned(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x83, "not the owner");
        }
        g.applyType = (int) req.getInt64Header((byte) 10, 2L);
        conn.send(ok(req));
        CinMessage sw = event(16, 83, g);
        sw.addHeader(new CinHeader((byte) 10, (long) g.applyType));
        tell(others(g, conn.userId), sw);
        return null;
    }

    /**
     * 16/81, H2 group: owner only; one body per invitation in GroupApplyListBroker's layout.
     */
    private CinResponse applyList(Conn conn, CinRequest req) {
        State.Group g = owned(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x83, "not the owner");
        }
        CinResponse resp = ok(req);
        for (State.GroupApply a : g.applies) {
            State.User inviter = state.user(a.inviterId);
            State.User u = state.user(a.applicantId);
            CinMessage m = new CinMessage((byte) 16);
            m.addHeader(new CinHeader((byte) 7, a.inviterId));
            m.addHeader(new CinHeader((byte) 23, inviter.name));
            m.addHeader(new CinHeader((byte) 18, a.applicantId));
            m.addHeader(new CinHeader((byte) 22, u.name));
            m.addHeader(new CinHeader((byte) 65, u.openId));
            m.addHeader(new CinHeader((byte) 103, u.portraitUrl));
            m.addHeader(new CinHeader((byte) 19, (long) a.status));
            m.addHeader(new CinHeader((byte) 25, a.time));
            resp.addBody(m.toBytes());
        }
        return resp;
    }

    /**
     * 16/82, H2 group, H7 inviter, H18 invited: the owner lets a waiting invitation through (0x84
     * when there is none); the invited joins as for an invitation by the inviter.
     */
    private CinResponse checkApply(Conn conn, CinRequest req) {
        State.Group g = owned(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x83, "not the owner");
        }
        long inviter = req.getInt64Header((byte) 7, 0L);
        long id = req.getInt64Header((byte) 18, 0L);
        State.GroupApply apply = null;
        for (State.GroupApply a : g.applies) {
            if (a.inviterId == inviter && a.applicantId == id && a.status == 2) {
                apply = a;
            }
        }
        if (apply == null) {
            return fail(req, 0x84, "no such invitation");
        }
        apply.status = 1;
        CinResponse resp = ok(req);
        if (g.members.containsKey(id)) {
            return resp;
        }
        List<Long> before = others(g, conn.userId);
        g.members.put(id, new State.Member(id));
        g.version++;
        resp.addHeader(new CinHeader((byte) 21, g.version));
        conn.send(resp);
        State.User by = state.user(inviter);
        entered(g, before, Arrays.asList(id), inviter, by == null ? "" : by.name, true);
        return null;
    }

    /**
     * 16/86, H2 group, body the announcement: owner only; answers H18 its time; the others get
     * 10/110 (H-5 time, body the text).
     */
    private CinResponse publishNotice(Conn conn, CinRequest req) {
        State.Group g = owned(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x83, "not the owner");
        }
        g.announcement = req.getStringBody("");
        long now = state.nextSeq();
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 18, now));
        conn.send(resp);
        CinMessage notice = event(10, 110, g);
        notice.addHeader(new CinHeader((byte) -5, now));
        notice.addBody(new CinBody(g.announcement));
        tell(others(g, conn.userId), notice);
        return null;
    }

    /**
     * 16/87, H2 group: body the announcement, for members.
     */
    private CinResponse getNotice(Conn conn, CinRequest req) {
        State.Group g = memberOf(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x84, "not in group");
        }
        CinResponse resp = ok(req);
        resp.addBody(new CinBody(g.announcement));
        return resp;
    }

    /**
     * 16/89, H2 group: owner only; the group is gone, and the others get 16/19 listing every
     * member, themselves too.
     */
    private CinResponse dissolve(Conn conn, CinRequest req) {
        State.Group g = owned(conn, req.getInt64Header((byte) 2, 0L));
        if (g == null) {
            return fail(req, 0x83, "not the owner");
        }
        state.groups.remove(g.id);
        conn.send(ok(req));
        CinMessage left = event(16, 19, g);
        left.addHeader(new CinHeader((byte) 21, g.version + 1));
        left.addHeader(new CinHeader((byte) 18, conn.userId));
        left.addHeader(new CinHeader((byte) 23, state.user(conn.userId).name));
        for (long id : g.members.keySet()) {
            left.addBody(member(id).toBytes());
        }
        tell(others(g, conn.userId), left);
        return null;
    }

    private State.Group memberOf(Conn conn, long groupId) {
        State.Group g = state.groups.get(groupId);
        return g != null && g.members.containsKey(conn.userId) ? g : null;
    }

    private State.Group owned(Conn conn, long groupId) {
        State.Group g = memberOf(conn, groupId);
        return g != null && g.ownerId == conn.userId ? g : null;
    }

    /**
     * The members but the ones named.
     */
    private static List<Long> others(State.Group g, long... except) {
        List<Long> ids = new ArrayList<>(g.members.keySet());
        for (long id : except) {
            ids.remove(id);
        }
        return ids;
    }

    /**
     * {H1 id, H2 name, H71 portrait} of a member.
     */
    private CinMessage member(long id) {
        State.User u = state.user(id);
        CinMessage m = new CinMessage((byte) 16);
        m.addHeader(new CinHeader((byte) 1, id));
        m.addHeader(new CinHeader((byte) 2, u == null ? "" : u.name));
        m.addHeader(new CinHeader((byte) 71, u == null ? "" : u.portraitId));
        return m;
    }

    private static CinMessage event(int method, long event, State.Group g) {
        CinMessage m = new CinMessage((byte) method);
        m.addHeader(new CinHeader((byte) 13, event));
        m.addHeader(new CinHeader((byte) 1, g.id));
        return m;
    }

    /**
     * Pushes the event to each user, a copy each (a push adds its own H4).
     */
    private void tell(Collection<Long> userIds, CinMessage event) {
        for (long id : userIds) {
            CinRequest push = new CinRequest(event.getMethod());
            for (CinHeader h : event.getHeaders()) {
                push.addHeader(h);
            }
            for (CinBody b : event.getBodys()) {
                push.addBody(b);
            }
            server.push(id, push, null);
        }
    }

    /**
     * A refusal whose body is {H1 code, H2 text}, as the info and QR brokers read it.
     */
    private static CinResponse refuse(CinRequest req, long code, String text) {
        CinMessage why = new CinMessage((byte) 16);
        why.addHeader(new CinHeader((byte) 1, code));
        why.addHeader(new CinHeader((byte) 2, text));
        CinResponse resp = reply(req, 0x84);
        resp.addBody(why.toBytes());
        return resp;
    }
}
