/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: user requests, as the brokers
 * in im/protocol/user send and read them. Cards (method 15: 1 one card, 3 many cards, 4 search,
 * 6 detailed card), own portrait and nickname (method 1: 21, 22) and auto-reply (97: 1 set, 2 get).
 * A profile change raises the user's version; the SDK has no push for it, so peers learn it from
 * the user version (header 24) carried by later pushes and offline sessions.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.List;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;

class UserHandlers {
    private final State state;

    private UserHandlers(ZhServer server) {
        this.state = server.state();
    }

    static void register(ZhServer s) {
        UserHandlers h = new UserHandlers(s);
        s.on(15, 1, h::takeCard);
        s.on(15, 3, h::takeManyCard);
        s.on(15, 4, h::searchUser);
        s.on(15, 6, h::takeDetailCard);
        s.on(1, 21, h::updatePortrait);
        s.on(1, 22, h::updateNickname);
        s.on(97, 1, h::setAutoReply);
        s.on(97, 2, h::getAutoReply);
    }

    /**
     * 15/1, H2 user id, H21 the caller's version: H21 version, H19 = 1 when it differs, body
     * {H66 name, H70 portrait id}.
     */
    private CinResponse takeCard(Conn conn, CinRequest req) {
        State.User u = state.user(req.getInt64Header((byte) 2, 0L));
        if (u == null) {
            return fail(req, 0x84, "no such user");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, u.version));
        resp.addHeader(new CinHeader((byte) 19, req.getInt64Header((byte) 21, 0L) != u.version ? 1L : 0L));
        CinMessage card = new CinMessage((byte) 15);
        card.addHeader(new CinHeader((byte) 66, u.name));
        card.addHeader(new CinHeader((byte) 70, u.portraitId));
        resp.addBody(card.toBytes());
        return resp;
    }

    /**
     * 15/3, H22 × user id or 32-character openId: one body per user found (H64 id, H65 openId, H66
     * name, H70 portrait, H71 nickname, H103 detail url, a method-2 body with the portrait url),
     * H22 × ids not found; 0x84 when none is found.
     */
    private CinResponse takeManyCard(Conn conn, CinRequest req) {
        CinResponse resp = ok(req);
        List<String> missing = new ArrayList<>();
        for (CinHeader h : req.getHeaders((byte) 22)) {
            State.User u = find(h.getString());
            if (u == null) {
                missing.add(h.getString());
                continue;
            }
            CinMessage card = new CinMessage((byte) 15);
            card.addHeader(new CinHeader((byte) 64, u.id));
            card.addHeader(new CinHeader((byte) 65, u.openId));
            card.addHeader(new CinHeader((byte) 66, u.name));
            card.addHeader(new CinHeader((byte) 70, u.portraitId));
            card.addHeader(new CinHeader((byte) 71, u.nickname));
            card.addHeader(new CinHeader((byte) 103, u.detailUrl));
            if (!u.portraitUrl.isEmpty()) {
                CinMessage url = new CinMessage((byte) 2);
                url.addBody(new CinBody(u.portraitUrl));
                card.addBody(url.toBytes());
            }
            resp.addBody(card.toBytes());
        }
        if (resp.getBodys().isEmpty()) {
            return fail(req, 0x84, "no such user");
        }
        for (String id : missing) {
            resp.addHeader(new CinHeader((byte) 22, id));
        }
        return resp;
    }

    private State.User find(String id) {
        if (id.length() == 32) {
            return state.userByOpenId(id);
        }
        try {
            return state.user(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 15/4, H18 text, H22 limit: users whose id, name, nickname or mobile holds the text, one body
     * each with the detailed card headers plus H0x40 id.
     */
    private CinResponse searchUser(Conn conn, CinRequest req) {
        String text = req.getStringHeader((byte) 18, "");
        long limit = req.getInt64Header((byte) 22, 50L);
        CinResponse resp = ok(req);
        for (State.User u : state.users.values()) {
            if (resp.getBodys().size() >= limit) {
                break;
            }
            if (!text.isEmpty() && (String.valueOf(u.id).equals(text) || u.name.contains(text)
                    || u.nickname.contains(text) || u.mobile.equals(text))) {
                CinMessage card = detailCard(u);
                card.addHeader(new CinHeader((byte) 0x40, u.id));
                resp.addBody(card.toBytes());
            }
        }
        return resp;
    }

    /**
     * 15/6, H22 user id: H21 version, body = the detailed card.
     */
    private CinResponse takeDetailCard(Conn conn, CinRequest req) {
        State.User u = state.user(req.getInt64Header((byte) 22, 0L));
        if (u == null) {
            return fail(req, 0x84, "no such user");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, u.version));
        resp.addBody(detailCard(u).toBytes());
        return resp;
    }

    private static CinMessage detailCard(State.User u) {
        CinMessage card = new CinMessage((byte) 15);
        card.addHeader(new CinHeader((byte) 0x41, u.mobile));
        card.addHeader(new CinHeader((byte) 0x42, u.name));
        card.addHeader(new CinHeader((byte) 0x46, u.portraitId));
        if (u.gender >= 0) {
            card.addHeader(new CinHeader((byte) 0x45, (long) u.gender));
        }
        card.addHeader(new CinHeader((byte) 0x59, u.email));
        card.addHeader(new CinHeader((byte) 0x75, u.department));
        return card;
    }

    /**
     * 1/21, H21 portrait (file) id, H22 size, bodies {method 54: pre-signed url}, {method 55:
     * gateway url}.
     */
    private CinResponse updatePortrait(Conn conn, CinRequest req) {
        State.User u = state.user(conn.userId);
        u.portraitId = req.getStringHeader((byte) 21, "");
        String url = "";
        for (CinBody body : req.getBodys()) {
            CinMessage m = CinHelper.parseMsgFromBody(body);
            if (m != null && m.getBody() != null && (url.isEmpty() || m.getMethod() == 55)) {
                url = m.getBody().getString();
            }
        }
        u.portraitUrl = url;
        u.version++;
        return ok(req);
    }

    /**
     * 1/22, H23 new nickname.
     */
    private CinResponse updateNickname(Conn conn, CinRequest req) {
        State.User u = state.user(conn.userId);
        u.nickname = req.getStringHeader((byte) 23, "");
        u.version++;
        return ok(req);
    }

    /**
     * 97/1, H19 = 1 on / 0 off.
     */
    private CinResponse setAutoReply(Conn conn, CinRequest req) {
        state.user(conn.userId).autoReply = (int) req.getInt64Header((byte) 19, 0L);
        return ok(req);
    }

    /**
     * 97/2: the state in H19 (its absence is a failure for the client).
     */
    private CinResponse getAutoReply(Conn conn, CinRequest req) {
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 19, (long) state.user(conn.userId).autoReply));
        return resp;
    }
}
