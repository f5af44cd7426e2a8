package com.meltara.zh.sdk;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageParser;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import zhserver.State;
import zhserver.ZhServer;

/**
 * The other person's device in tests: a plain CIN client that logs in to the stand-in server as
 * another user over TCP, sends requests and keeps the pushes it gets (each answered with 0x80), as
 * that user's own phone would.
 */
public final class Peer implements AutoCloseable {
    private final State.User user;
    private final Socket socket;
    private final OutputStream out;
    private final AtomicLong seq = new AtomicLong();
    private final Map<Long, CinResponse> responses = new HashMap<>();
    public final List<CinRequest> pushes = new ArrayList<>();

    public Peer(ZhServer server, State.User user) throws Exception {
        this.user = user;
        socket = new Socket("127.0.0.1", server.getCmpPort());
        out = socket.getOutputStream();
        Thread reader = new Thread(this::read, "peer-" + user.id);
        reader.setDaemon(true);
        reader.start();
        CinRequest challenge = new CinRequest((byte) 7);
        challenge.addHeader(new CinHeader((byte) 13, 1L));
        challenge.addHeader(new CinHeader((byte) 1, user.id));
        byte[] key = request(challenge).getHeader((byte) 18).getValue();
        CinRequest logon = new CinRequest((byte) 7);
        logon.addHeader(new CinHeader((byte) 13, 2L));
        logon.addHeader(new CinHeader((byte) 1, user.id));
        logon.addHeader(new CinHeader((byte) 20, "peer-device"));
        logon.addHeader(new CinHeader((byte) 8, user.signature(key)));
        if (request(logon).getStatusCode() != (byte) 0x80) {
            throw new IllegalStateException("peer logon refused");
        }
    }

    /** Sends a request (H4 added) and waits up to 10 s for its response; null if none came. */
    public synchronized CinResponse request(CinRequest req) throws Exception {
        long cseq = seq.incrementAndGet();
        req.addHeader(new CinHeader((byte) 4, cseq));
        synchronized (out) {
            out.write(req.toBytes());
            out.flush();
        }
        long end = System.currentTimeMillis() + 10000;
        synchronized (responses) {
            while (!responses.containsKey(cseq) && System.currentTimeMillis() < end) {
                responses.wait(100);
            }
            return responses.remove(cseq);
        }
    }

    /** Sends a plain text to a user (method 2) or a group (17); returns its server sequence, 0 if refused. */
    public long sendText(long to, String text) throws Exception {
        boolean group = to >= 900000000000L && to <= 900999999999L;
        CinRequest req = new CinRequest((byte) (group ? 17 : 2));
        if (!group) {
            req.addHeader(new CinHeader((byte) 13, 1L));
        }
        req.addHeader(new CinHeader((byte) 2, to));
        req.addHeader(new CinHeader((byte) 5, CinHelper.toByteArray(CinHelper.getHexUUID())));
        req.addBody(new CinBody(text));
        return request(req).getInt64Header((byte) 21, 0L);
    }

    /** Reports to the stand-in that this user has read the sessions up to the versions (method 1 event 0xA2). */
    public CinResponse read(long[] sessionIds, long[] versions) throws Exception {
        CinRequest req = new CinRequest((byte) 1);
        req.addHeader(new CinHeader((byte) 13, 0xA2L));
        for (int i = 0; i < sessionIds.length; i++) {
            CinMessage record = new CinMessage((byte) 1);
            record.addHeader(new CinHeader((byte) 18, sessionIds[i]));
            record.addHeader(new CinHeader((byte) 21, versions[i]));
            req.addBody(new CinBody(record.toBytes()));
        }
        return request(req);
    }

    /** Uploads a file in 8 KB chunks (21/31, then 21/32 from where the server resumes); returns the last answer (H21 = its url). */
    public CinResponse upload(String fileId, byte[] data) throws Exception {
        CinRequest start = new CinRequest((byte) 21);
        start.addHeader(new CinHeader((byte) 13, 31L));
        start.addHeader(new CinHeader((byte) 18, fileId));
        start.addHeader(new CinHeader((byte) 19, (long) data.length));
        CinResponse resp = request(start);
        int off = (int) resp.getInt64Header((byte) 22, 0L);
        while (resp.getStatusCode() == (byte) 0x80 && resp.getInt64Header((byte) 10, 0L) != 1L && off < data.length) {
            CinRequest chunk = new CinRequest((byte) 21);
            chunk.addHeader(new CinHeader((byte) 13, 32L));
            chunk.addHeader(new CinHeader((byte) 18, fileId));
            chunk.addHeader(new CinHeader((byte) 22, (long) off));
            chunk.addBody(new CinBody(java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + 8192))));
            resp = request(chunk);
            off += 8192;
        }
        return resp;
    }

    /** A message from a phone to a user, made with the SDK's own codec (its id in H5). */
    public static CinRequest message(long to, IMsgDetail detail) {
        Msg m = new Msg();
        m.id = CinHelper.getHexUUID();
        m.targetId = to;
        m.detail = detail;
        return MsgParser.format(m);
    }

    /** Waits for a chat message pushed to this phone (method 2) and reads it with the SDK's codec. */
    public IMsgDetail awaitMessage(long timeoutMs) throws Exception {
        Msg[] got = new Msg[1];
        MsgParser.parse(awaitPush(2, timeoutMs), m -> got[0] = m);
        return got[0].detail;
    }

    /** Uploads a picture and makes it this user's portrait (1/21 with the gateway url); returns the answer. */
    public CinResponse setPortrait(String fileId, byte[] image) throws Exception {
        String url = upload(fileId, image).getStringHeader((byte) 21, null);
        CinRequest req = new CinRequest((byte) 1);
        req.addHeader(new CinHeader((byte) 13, 21L));
        req.addHeader(new CinHeader((byte) 1, user.id));
        req.addHeader(new CinHeader((byte) 21, fileId));
        req.addHeader(new CinHeader((byte) 22, (long) image.length));
        CinMessage gateway = new CinMessage((byte) 55);
        gateway.addBody(new CinBody(url));
        req.addBody(new CinBody(gateway.toBytes()));
        return request(req);
    }

    /** Downloads a file in chunks (21/33, the server's 21/34 pushes, 21/35 after every fifth); null if the start is refused. */
    public byte[] download(String fileId, int size) throws Exception {
        CinRequest start = new CinRequest((byte) 21);
        start.addHeader(new CinHeader((byte) 13, 33L));
        start.addHeader(new CinHeader((byte) 18, fileId));
        start.addHeader(new CinHeader((byte) 22, 0L));
        start.addHeader(new CinHeader((byte) 19, (long) size));
        start.addHeader(new CinHeader((byte) 20, 8192L));
        if (request(start).getStatusCode() != (byte) 0x80) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int chunks = 1; out.size() < size; chunks++) {
            for (CinBody body : awaitPush(21, 10000).getBodys()) {
                out.write(body.getValue());
            }
            if (chunks % 5 == 0) {
                CinRequest confirm = new CinRequest((byte) 21);
                confirm.addHeader(new CinHeader((byte) 13, 35L));
                confirm.addHeader(new CinHeader((byte) 18, fileId));
                confirm.addHeader(new CinHeader((byte) 22, (long) out.size()));
                request(confirm);
            }
        }
        return out.toByteArray();
    }

    /** Waits up to the timeout for a push of this method; returns the first one not yet taken. */
    public CinRequest awaitPush(int method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (pushes) {
            while (System.currentTimeMillis() < end) {
                for (CinRequest p : pushes) {
                    if ((p.getMethod() & 0xFF) == method) {
                        pushes.remove(p);
                        return p;
                    }
                }
                pushes.wait(100);
            }
        }
        return null;
    }

    private void read() {
        try {
            InputStream in = socket.getInputStream();
            CinMessageParser parser = new CinMessageParser();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (CinMessage m : parser.parse(buf, n)) {
                    if (m instanceof CinResponse) {
                        synchronized (responses) {
                            responses.put(m.getHeader((byte) 4).getInt64(), (CinResponse) m);
                            responses.notifyAll();
                        }
                    } else {
                        synchronized (out) {
                            out.write(new CinResponse((CinRequest) m, (byte) 0x80).toBytes());
                            out.flush();
                        }
                        synchronized (pushes) {
                            pushes.add((CinRequest) m);
                            pushes.notifyAll();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // Closed.
        }
    }

    @Override
    public void close() throws Exception {
        socket.close();
    }
}
