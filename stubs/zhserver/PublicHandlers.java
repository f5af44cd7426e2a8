/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: public accounts, menus and their messages (30, 31, 86) and keyboard plug-ins.
 * Method 30 by event: 3 menu, 4 search, 5 follow, 6 receive switch, 7 menu message, 8 profile,
 * 10 do-not-disturb, 14 recommended, 18 all accounts by page (17, the followed list, is in
 * SyncHandlers). Method 16 events 118 to 120: a group's chat-keyboard plug-ins. An account's
 * messages reach its followers as method 31 (sendMessage).
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;

final class PublicHandlers {
    private static final int TOTAL_PAGE = 20;

    private final State state;

    private PublicHandlers(ZhServer server) {
        this.state = server.state();
    }

    static void register(ZhServer server) {
        PublicHandlers h = new PublicHandlers(server);
        server.on(30, 3, h::menu);
        server.on(30, 4, h::search);
        server.on(30, 5, h::follow);
        server.on(30, 6, (conn, req) -> h.setFlag(h.state.publicNoReceive, conn, req));
        server.on(30, 7, h::menuMessage);
        server.on(30, 8, h::profile);
        server.on(30, 10, (conn, req) -> h.setFlag(h.state.publicDnd, conn, req));
        server.on(30, 14, h::recommended);
        server.on(30, 18, h::totalPage);
        server.on(16, 118, h::plugins);
        server.on(16, 119, h::pluginPermission);
        server.on(16, 120, h::pluginDetail);
    }

    /**
     * An account that does not exist is answered 0x82 (-126), which RefreshPublicInfoBroker reads
     * as "not exist"; the others take it as a plain failure.
     */
    private static CinResponse notExist(CinRequest req) {
        return fail(req, 0x82, "public account not found");
    }

    private State.PublicAccount target(CinRequest req) {
        return state.publics.get(req.getInt64Header((byte) 2, 0L));
    }

    private static Set<Long> of(java.util.Map<Long, Set<Long>> map, long userId) {
        return map.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /**
     * One account as ZHPublic.parseFromMsg and the followed-list page (30/17) read it, with the
     * asking user's settings; its body holds a message whose body is the description.
     */
    static CinMessage account(State state, State.PublicAccount p, long userId) {
        CinMessage m = new CinMessage((byte) 30);
        m.addHeader(new CinHeader((byte) 1, p.id));
        m.addHeader(new CinHeader((byte) 2, p.name));
        m.addHeader(new CinHeader((byte) 3, p.avatarId));
        m.addHeader(new CinHeader((byte) 27, p.avatarUrl));
        m.addHeader(new CinHeader((byte) 5, of(state.publicNoReceive, userId).contains(p.id) ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 6, of(state.follows, userId).contains(p.id) ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 8, p.intro));
        m.addHeader(new CinHeader((byte) 11, of(state.publicDnd, userId).contains(p.id) ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 9, p.receiveSwitchShown ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 10, p.dndSwitchShown ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 12, p.followSwitchShown ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 17, p.noForward ? 1L : 0L));
        m.addHeader(new CinHeader((byte) 19, p.folded ? 0L : 1L));
        CinMessage desc = new CinMessage((byte) 30);
        desc.addBody(new CinBody(p.description));
        m.addBody(desc.toBytes());
        return m;
    }

    /**
     * A list inside one body: the body is a message whose bodies are the accounts.
     */
    private CinResponse accounts(CinRequest req, List<State.PublicAccount> list, long userId) {
        CinMessage all = new CinMessage((byte) 30);
        for (State.PublicAccount p : list) {
            all.addBody(account(state, p, userId).toBytes());
        }
        CinResponse resp = ok(req);
        resp.addBody(all.toBytes());
        return resp;
    }

    private static CinMessage menuEntry(State.PublicMenu menu) {
        CinMessage m = new CinMessage((byte) 30);
        m.addHeader(new CinHeader((byte) 1, (long) menu.type));
        m.addHeader(new CinHeader((byte) 2, menu.title));
        m.addHeader(new CinHeader((byte) 3, menu.key));
        m.addHeader(new CinHeader((byte) 4, menu.url));
        m.addHeader(new CinHeader((byte) 5, (long) menu.menuId));
        for (State.PublicMenu child : menu.children) {
            m.addBody(menuEntry(child).toBytes());
        }
        return m;
    }

    /**
     * 30/3, H2 account: one body, a message whose bodies are the top menus (H1 type, H2 title, H3
     * key, H4 url, H5 id; bodies = sub-menus).
     */
    private CinResponse menu(Conn conn, CinRequest req) {
        State.PublicAccount p = target(req);
        if (p == null) {
            return notExist(req);
        }
        CinMessage all = new CinMessage((byte) 30);
        for (State.PublicMenu m : p.menus) {
            all.addBody(menuEntry(m).toBytes());
        }
        CinResponse resp = ok(req);
        resp.addBody(all.toBytes());
        return resp;
    }

    /**
     * 30/4, H19 keyword, H22 start, H18 count: accounts whose name or description holds the
     * keyword; H22 = the next start.
     */
    private CinResponse search(Conn conn, CinRequest req) {
        String word = req.getStringHeader((byte) 19, "").toLowerCase(Locale.ROOT);
        int start = (int) req.getInt64Header((byte) 22, 0L);
        int count = (int) req.getInt64Header((byte) 18, 20L);
        List<State.PublicAccount> hits = new ArrayList<>();
        for (State.PublicAccount p : state.publics.values()) {
            if (p.name.toLowerCase(Locale.ROOT).contains(word) || p.description.toLowerCase(Locale.ROOT).contains(word)) {
                hits.add(p);
            }
        }
        int from = Math.min(Math.max(start, 0), hits.size());
        int end = count > 0 ? Math.min(hits.size(), from + count) : hits.size();
        CinResponse resp = accounts(req, hits.subList(from, end), conn.userId);
        resp.addHeader(new CinHeader((byte) 22, (long) end));
        return resp;
    }

    /**
     * 30/5, H2 account, H10 1 follow / 0 unfollow. Unfollowing drops the user's settings too.
     */
    private CinResponse follow(Conn conn, CinRequest req) {
        State.PublicAccount p = target(req);
        if (p == null) {
            return notExist(req);
        }
        if (req.getInt64Header((byte) 10, 0L) == 1) {
            state.follow(conn.userId, p.id);
        } else {
            of(state.follows, conn.userId).remove(p.id);
            of(state.publicDnd, conn.userId).remove(p.id);
            of(state.publicNoReceive, conn.userId).remove(p.id);
        }
        return ok(req);
    }

    /**
     * 30/6 (receive: H19 0 receive / 1 not, kept in publicNoReceive) and 30/10 (do-not-disturb:
     * H19 1 on / 0 off, kept in publicDnd), H2 account: the account is in the user's set while
     * H19 is 1.
     */
    private CinResponse setFlag(java.util.Map<Long, Set<Long>> flags, Conn conn, CinRequest req) {
        State.PublicAccount p = target(req);
        if (p == null) {
            return notExist(req);
        }
        if (req.getInt64Header((byte) 19, 0L) == 1) {
            of(flags, conn.userId).add(p.id);
        } else {
            of(flags, conn.userId).remove(p.id);
        }
        return ok(req);
    }

    /**
     * 30/7, H2 account, H18 the menu key: kept as the account's menu click.
     */
    private CinResponse menuMessage(Conn conn, CinRequest req) {
        State.PublicAccount p = target(req);
        if (p == null) {
            return notExist(req);
        }
        p.menuClicks.add(conn.userId + ":" + req.getStringHeader((byte) 18, ""));
        return ok(req);
    }

    /**
     * 30/8, H2 account: one body, the account.
     */
    private CinResponse profile(Conn conn, CinRequest req) {
        State.PublicAccount p = target(req);
        if (p == null) {
            return notExist(req);
        }
        CinResponse resp = ok(req);
        resp.addBody(account(state, p, conn.userId).toBytes());
        return resp;
    }

    /**
     * 30/14: the recommended accounts, as one body listing them.
     */
    private CinResponse recommended(Conn conn, CinRequest req) {
        List<State.PublicAccount> list = new ArrayList<>();
        for (State.PublicAccount p : state.publics.values()) {
            if (p.recommended) {
                list.add(p);
            }
        }
        return accounts(req, list, conn.userId);
    }

    /**
     * 30/18, H22 page number from 0: one body per account (the 30/17 layout), H22 = 1 while
     * another page follows.
     */
    private CinResponse totalPage(Conn conn, CinRequest req) {
        int page = Math.max(0, (int) req.getInt64Header((byte) 22, 0L));
        List<State.PublicAccount> all = new ArrayList<>(state.publics.values());
        int start = Math.min(all.size(), page * TOTAL_PAGE);
        int end = Math.min(all.size(), start + TOTAL_PAGE);
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 22, end < all.size() ? 1L : 0L));
        Set<Long> mine = of(state.follows, conn.userId);
        for (State.PublicAccount p : all.subList(start, end)) {
            CinMessage m = new CinMessage((byte) 30);
            m.addHeader(new CinHeader((byte) 1, p.id));
            m.addHeader(new CinHeader((byte) 2, p.name));
            m.addHeader(new CinHeader((byte) 3, p.avatarId));
            m.addHeader(new CinHeader((byte) 27, p.avatarUrl));
            m.addHeader(new CinHeader((byte) 6, mine.contains(p.id) ? 1L : 0L));
            CinMessage desc = new CinMessage((byte) 30);
            desc.addBody(new CinBody(p.description));
            m.addBody(desc.toBytes());
            resp.addBody(m.toBytes());
        }
        return resp;
    }

    /**
     * The group's plug-ins this member may use.
     */
    private List<State.Plugin> usable(long groupId, long userId) {
        State.Group g = state.groups.get(groupId);
        if (g == null || !g.members.containsKey(userId)) {
            return Collections.emptyList();
        }
        List<State.Plugin> list = new ArrayList<>();
        for (State.Plugin p : state.plugins.getOrDefault(groupId, Collections.emptyList())) {
            if (p.allowed.isEmpty() || p.allowed.contains(userId)) {
                list.add(p);
            }
        }
        return list;
    }

    private State.Plugin usable(CinRequest req, long userId) {
        for (State.Plugin p : usable(req.getInt64Header((byte) 2, 0L), userId)) {
            if (p.menuId == req.getInt64Header((byte) 18, 0L)) {
                return p;
            }
        }
        return null;
    }

    /**
     * 16/118, H2 group: one body per usable plug-in {H18 menu id, H23 title, body = url}; 0x84
     * when there is none.
     */
    private CinResponse plugins(Conn conn, CinRequest req) {
        List<State.Plugin> list = usable(req.getInt64Header((byte) 2, 0L), conn.userId);
        if (list.isEmpty()) {
            return fail(req, 0x84, "no plug-in");
        }
        CinResponse resp = ok(req);
        for (State.Plugin p : list) {
            CinMessage m = new CinMessage((byte) 16);
            m.addHeader(new CinHeader((byte) 18, p.menuId));
            m.addHeader(new CinHeader((byte) 23, p.title));
            m.addBody(new CinBody(p.url));
            resp.addBody(m.toBytes());
        }
        return resp;
    }

    /**
     * 16/119, H2 group, H18 menu id: 0x80 when the member may use it, else 0x82.
     */
    private CinResponse pluginPermission(Conn conn, CinRequest req) {
        return usable(req, conn.userId) != null ? ok(req) : fail(req, 0x82, "no permission");
    }

    /**
     * 16/120, H2 group, H18 menu id: H18, H23 title; bodies {method 1: url}, {method 2: Base64
     * icon}.
     */
    private CinResponse pluginDetail(Conn conn, CinRequest req) {
        State.Plugin p = usable(req, conn.userId);
        if (p == null) {
            return fail(req, 0x84, "no such plug-in");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 18, p.menuId));
        resp.addHeader(new CinHeader((byte) 23, p.title));
        CinMessage url = new CinMessage((byte) 1);
        url.addBody(new CinBody(p.url));
        resp.addBody(url.toBytes());
        CinMessage icon = new CinMessage((byte) 2);
        icon.addBody(new CinBody(p.icon));
        resp.addBody(icon.toBytes());
        return resp;
    }

    /**
     * The account sends a text to its followers that receive its messages: method 31 {H1 account,
     * H23 name, H70 avatar, H5 message id (text), H21 sequence, body = the text}, pushed to those
     * connected and queued for 31/3 for the others. Returns how many followers it went to.
     */
    static int sendMessage(ZhServer server, long publicId, String text) {
        State state = server.state();
        List<Long> to = new ArrayList<>();
        CinMessage content;
        synchronized (state) {
            State.PublicAccount p = state.publics.get(publicId);
            if (p == null) {
                return 0;
            }
            long seq = state.nextSeq();
            content = new CinMessage((byte) 31);
            content.addHeader(new CinHeader((byte) 1, p.id));
            content.addHeader(new CinHeader((byte) 23, p.name));
            content.addHeader(new CinHeader((byte) 70, p.avatarId));
            content.addHeader(new CinHeader((byte) 5, "pub" + seq));
            content.addHeader(new CinHeader((byte) 21, seq));
            content.addBody(new CinBody(text));
            for (java.util.Map.Entry<Long, Set<Long>> e : state.follows.entrySet()) {
                if (e.getValue().contains(publicId) && !of(state.publicNoReceive, e.getKey()).contains(publicId)) {
                    to.add(e.getKey());
                }
            }
            for (long userId : to) {
                if (state.connection(userId) == null) {
                    state.queueOffline(state.offlinePublic, userId, publicId, 0, content);
                }
            }
        }
        for (long userId : to) {
            CinRequest push = new CinRequest((byte) 31);
            for (CinHeader h : content.getHeaders()) {
                push.addHeader(h);
            }
            for (CinBody b : content.getBodys()) {
                push.addBody(b);
            }
            server.push(userId, push, null);
        }
        return to.size();
    }
}
