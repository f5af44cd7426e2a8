/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: one client TCP connection.
 * It reads CIN messages with the SDK's stream parser, hands requests to the server's dispatch and
 * matches the client's answers to server pushes by their Csequence (header 4).
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageParser;
import com.meltara.zh.sdk.baselib.cinmessage.CinParseException;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Conn {
    private final ZhServer server;
    private final Socket socket;
    private final OutputStream out;
    private final Map<Long, Consumer<CinResponse>> acks = new HashMap<>();
    /**
     * Server-side Csequence of pushes, far from the client's own count that starts at 0.
     */
    private long nextSeq = 1_000_000L;

    /**
     * The logged-on user, 0 before logon and after logoff or kick.
     */
    public long userId;
    long challengeUser;
    byte[] challenge;

    Conn(ZhServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    void run() {
        CinMessageParser parser = new CinMessageParser();
        byte[] buf = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                for (CinMessage m : parser.parse(buf, n)) {
                    if (m instanceof CinRequest) {
                        server.dispatch(this, (CinRequest) m);
                    } else {
                        acked((CinResponse) m);
                    }
                }
            }
        } catch (IOException | CinParseException e) {
            if (!socket.isClosed()) {
                ZhServer.log("connection of user " + userId + " ended: " + e);
            }
        } finally {
            close();
            server.closed(this);
        }
    }

    public void send(CinMessage m) {
        synchronized (out) {
            try {
                out.write(m.toBytes());
                out.flush();
            } catch (IOException e) {
                ZhServer.log("send to user " + userId + " failed: " + e);
                close();
            }
        }
    }

    /**
     * Sends a server request with a server-side Csequence; onAck (may be null) gets the client's
     * answer, under the state lock.
     */
    public void push(CinRequest req, Consumer<CinResponse> onAck) {
        long seq;
        synchronized (acks) {
            seq = nextSeq++;
            if (onAck != null) {
                acks.put(seq, onAck);
            }
        }
        req.addHeader(new CinHeader((byte) 4, seq));
        send(req);
    }

    private void acked(CinResponse resp) {
        Consumer<CinResponse> onAck;
        synchronized (acks) {
            onAck = acks.remove(resp.getInt64Header((byte) 4, -1L));
        }
        if ((resp.getStatusCode() & 0xFF) != 0x80) {
            ZhServer.log("push to user " + userId + " answered 0x" + Integer.toHexString(resp.getStatusCode() & 0xFF));
        }
        if (onAck != null) {
            synchronized (server.state()) {
                onAck.accept(resp);
            }
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
