/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: session read receipts and read sync (method 10 events).
 * A read position reported by a user, from the SDK (1/0xA2) or from the user's other device, goes
 * to the other side as a read receipt (10/114, 10/119) and to the user's other connection as a
 * read sync (10/113).
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.util.HashMap;

public final class SessionHandlers {

    private SessionHandlers() {
    }

    /**
     * Builds on the read-version upload SyncHandlers keeps: every record taken is also told to the
     * other side and to the reader's other connection. Public accounts' read positions (31/7 up,
     * 31/6 down) have the same layout and share the store.
     */
    static void register(ZhServer server) {
        ZhServer.Handler upload = server.handler(1, 0xA2);
        ZhServer.Handler uploadAndTell = (conn, req) -> {
            CinResponse resp = upload.handle(conn, req);
            for (CinBody body : req.getBodys()) {
                CinMessage m = CinHelper.parseMsgFromBody(body);
                if (m != null) {
                    read(server.state(), conn, conn.userId, m.getInt64Header((byte) 18, 0L),
                            m.getInt64Header((byte) 21, 0L));
                }
            }
            return resp;
        };
        server.on(1, 0xA2, uploadAndTell);
        server.on(31, 7, uploadAndTell);
        server.on(31, 6, server.handler(1, 0xA3));
    }

    /**
     * The user has read the session up to version on another device of theirs (a PC, say), which
     * the stand-in does not connect: the read position is kept as 1/0xA2 keeps it, the SDK's
     * connection of the user gets the read sync and the other side the read receipt. False when the
     * user is not connected.
     */
    public static boolean readOnOtherDevice(ZhServer server, long userId, long sessionId, long version) {
        State state = server.state();
        synchronized (state) {
            state.readVersions.computeIfAbsent(userId, k -> new HashMap<>()).merge(sessionId, version, Math::max);
            return read(state, null, userId, sessionId, version);
        }
    }

    /**
     * 10/113 (10/129 for a public account) {body {H18 session, H21 version}} to the reader's
     * connection unless it is the one that reported, then the receipts of MessageHandlers. True
     * when the sync was pushed.
     */
    private static boolean read(State state, Conn from, long reader, long sessionId, long version) {
        if (sessionId <= 0 || version <= 0) {
            return false;
        }
        Conn c = state.connection(reader);
        boolean synced = c != null && c != from;
        if (synced) {
            CinMessage record = new CinMessage((byte) 1);
            record.addHeader(new CinHeader((byte) 18, sessionId));
            record.addHeader(new CinHeader((byte) 21, version));
            CinRequest push = new CinRequest((byte) 10);
            push.addHeader(new CinHeader((byte) 13, state.publics.containsKey(sessionId) ? 129L : 113L));
            push.addHeader(new CinHeader((byte) 1, reader));
            push.addBody(new CinBody(record.toBytes()));
            c.push(push, null);
        }
        MessageHandlers.readReceipt(state, reader, sessionId, version);
        return synced;
    }
}
