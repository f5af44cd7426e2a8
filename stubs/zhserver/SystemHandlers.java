/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: system requests. Logon
 * (method 7: 1 challenge, 2 logon, 4 keep-alive, 5 logoff, 12 force the PC off), PC QR login (91,
 * 92), PC-online notification mute (method 1: 160 set, 161 get) and outside-system tokens (15/5),
 * as the brokers in im/protocol/system, im/protocol/user and service/notify send and read them.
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
import java.util.List;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;
import static zhserver.ZhServer.reply;

class SystemHandlers {
    private final ZhServer server;
    private final State state;

    private SystemHandlers(ZhServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ZhServer s) {
        SystemHandlers h = new SystemHandlers(s);
        s.on(7, 1, h::challenge);
        s.on(7, 2, h::logon);
        s.on(7, 4, h::keepAlive);
        s.on(7, 5, h::logoff);
        s.on(7, 12, h::forcePcOffline);
        s.on(91, 1, h::webImLogin);
        s.on(92, h::scanAuth);
        s.on(1, 160, h::setNotifyMute);
        s.on(1, 161, h::getNotifyMute);
        s.on(15, 5, h::fetchAuthToken);
    }

    /**
     * 7/1, H1 user id: 0x80 with a fresh challenge in H18, 0x84 for an unknown user.
     */
    private CinResponse challenge(Conn conn, CinRequest req) {
        long uid = req.getInt64Header((byte) 1, 0L);
        if (state.user(uid) == null) {
            return fail(req, 0x84, "unknown user " + uid);
        }
        conn.challengeUser = uid;
        conn.challenge = State.random(16);
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 18, conn.challenge));
        return resp;
    }

    /**
     * 7/2, H1 user id, H8 signature = MD5(user id LE ‖ token ‖ challenge) ‖ MD5(password), H20
     * device id. Binds the user to this connection; an older connection of the user is kicked.
     */
    private CinResponse logon(Conn conn, CinRequest req) throws Exception {
        long uid = req.getInt64Header((byte) 1, 0L);
        State.User u = state.user(uid);
        if (u == null || conn.challenge == null || conn.challengeUser != uid) {
            return fail(req, 0x82, "no challenge for user " + uid);
        }
        if (!Arrays.equals(u.signature(conn.challenge), req.getBytesHeader((byte) 8))) {
            ZhServer.log("logon of user " + uid + ": signature mismatch");
            return fail(req, 0x82, "signature mismatch");
        }
        conn.challenge = null;
        Conn old = state.connections.get(uid);
        if (old != null && old != conn) {
            server.kick(uid, "您的帐号已在其他设备登录");
        }
        long received = state.now();
        String device = req.getStringHeader((byte) 20, "");
        boolean changed = u.deviceId != null && !u.deviceId.equals(device);
        u.deviceId = device;
        conn.userId = uid;
        state.connections.put(uid, conn);

        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 12, (long) state.logonExpire));
        resp.addHeader(new CinHeader((byte) 19, changed ? 1L : 0L));
        resp.addHeader(new CinHeader((byte) 24, u.pcOnline ? 1L : 0L));
        resp.addHeader(new CinHeader((byte) 25, u.pcLastOnline));
        resp.addHeader(new CinHeader((byte) 21, received));
        resp.addHeader(new CinHeader((byte) -5, state.now()));
        ZhServer.log("user " + uid + " logged on, device " + device);
        return resp;
    }

    /**
     * 7/4, H19 fore/background: 0x80 with the next expire in H12 (read without a null check).
     */
    private CinResponse keepAlive(Conn conn, CinRequest req) {
        if (conn.userId == 0) {
            return reply(req, 0x82);
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 12, (long) state.keepAliveExpire));
        return resp;
    }

    /**
     * 7/5: unbinds the user; the socket stays open.
     */
    private CinResponse logoff(Conn conn, CinRequest req) {
        if (conn.userId != 0 && state.connections.get(conn.userId) == conn) {
            state.connections.remove(conn.userId);
        }
        ZhServer.log("user " + conn.userId + " logged off");
        conn.userId = 0;
        return ok(req);
    }

    /**
     * 7/12, H10 type: the PC goes offline, then 10/107 tells the phone.
     */
    private CinResponse forcePcOffline(Conn conn, CinRequest req) {
        State.User u = state.user(conn.userId);
        u.pcOnline = false;
        u.pcLastOnline = state.now();
        conn.send(ok(req));
        conn.push(ZhServer.pcStatus(u), null);
        return null;
    }

    /**
     * 91/1, body = the QR message (method 32, H2 key): the PC is online (H10 = 2, H11 time). Then
     * 91 is pushed to the phone, whose answer lists its sessions for the PC.
     */
    private CinResponse webImLogin(Conn conn, CinRequest req) {
        CinMessage code = CinHelper.parseMsgFromBody(req.getBody());
        String key = code == null ? null : code.getStringHeader((byte) 2, null);
        CinResponse refused = takeQrCode(conn, req, key);
        if (refused != null) {
            return refused;
        }
        State.User u = state.user(conn.userId);
        u.pcOnline = true;
        u.pcLastOnline = state.now();
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 10, 2L));
        resp.addHeader(new CinHeader((byte) 11, u.pcLastOnline));
        conn.send(resp);

        final long uid = conn.userId;
        CinRequest ask = new CinRequest((byte) 91);
        ask.addHeader(new CinHeader((byte) 1, uid));
        conn.push(ask, ack -> {
            List<CinMessage> sessions = new ArrayList<>();
            for (CinBody body : ack.getBodys()) {
                CinMessage s = CinHelper.parseMsgFromBody(body);
                if (s != null) {
                    sessions.add(s);
                }
            }
            state.pcSessions.put(uid, sessions);
        });
        return null;
    }

    /**
     * 92: the QR message itself (H2 key) plus H1 user id and H23 name.
     */
    private CinResponse scanAuth(Conn conn, CinRequest req) {
        CinResponse refused = takeQrCode(conn, req, req.getStringHeader((byte) 2, null));
        return refused != null ? refused : ok(req);
    }

    /**
     * Marks a pending QR key approved by the user; a refusal response when it is unknown or used.
     */
    private CinResponse takeQrCode(Conn conn, CinRequest req, String key) {
        Long by = key == null ? null : state.qrCodes.get(key);
        if (by == null || by != 0L) {
            return fail(req, 0x84, "二维码已失效");
        }
        state.qrCodes.put(key, conn.userId);
        return null;
    }

    /**
     * 1/160, H8 = 1 remind / 2 mute.
     */
    private CinResponse setNotifyMute(Conn conn, CinRequest req) {
        long value = req.getInt64Header((byte) 8, 0L);
        if (value != 1 && value != 2) {
            return reply(req, 0x82);
        }
        state.user(conn.userId).notifyMute = (int) value;
        return ok(req);
    }

    /**
     * 1/161, H10 = 8: 0x80 with the state in H8.
     */
    private CinResponse getNotifyMute(Conn conn, CinRequest req) {
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 8, (long) state.user(conn.userId).notifyMute));
        return resp;
    }

    /**
     * 15/5, H10 system id: a new token as the body text.
     */
    private CinResponse fetchAuthToken(Conn conn, CinRequest req) {
        String token = CinHelper.bytes2Hex(State.random(16));
        state.authTokens.put(token, new long[]{conn.userId, req.getInt64Header((byte) 10, 0L)});
        CinResponse resp = ok(req);
        resp.addBody(new CinBody(token));
        return resp;
    }
}
