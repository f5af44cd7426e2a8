/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: files in chunks (21) and over HTTP, avatars and favorites.
 * Files are kept under the id their uploader chose, as the brokers in im/protocol/message/data
 * send them: upload 21/31 (start) and 21/32 (chunks), download 21/33 (start) answered by chunk
 * pushes 21/34 five at a time, each five confirmed by 21/35. The same bytes are served over HTTP
 * at /files/{id}, the gateway url an upload is answered with, for attachment and avatar downloads.
 * Avatars (user 1/10, group 16/51) send the bytes of the file the user's portrait id names.
 * Favorites (6/0x21 push, 6/0x22 pull) are kept per user with the version of the push that changed
 * them.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static zhserver.ZhServer.fail;
import static zhserver.ZhServer.ok;

final class FileHandlers {
    /**
     * Chunk pushes sent before the client has to confirm (DataDownloadReq confirms every fifth).
     */
    private static final int WINDOW = 5;
    private static final int MAX_BODY = 65535;
    /**
     * Favorites sent in one pull answer; the client pulls again from the last id until H11 = 1.
     */
    private static final int FAVORITE_PAGE = 20;

    private final ZhServer server;
    private final State state;
    /**
     * Downloads in progress on each connection: file id -> {next offset, end, chunk size}.
     */
    private final Map<Conn, Map<String, long[]>> downloads = new HashMap<>();

    private FileHandlers(ZhServer server) {
        this.server = server;
        this.state = server.state();
    }

    static void register(ZhServer server) {
        FileHandlers h = new FileHandlers(server);
        server.on(21, 31, h::uploadStart);
        server.on(21, 32, h::uploadChunk);
        server.on(21, 33, h::downloadStart);
        server.on(21, 35, h::downloadConfirm);
        server.on(1, 10, h::userAvatar);
        server.on(16, 51, h::groupAvatar);
        server.on(6, 0x21, h::pushFavorites);
        server.on(6, 0x22, h::pullFavorites);
        server.onHttp("/files/", h::serveFile);
    }

    /**
     * 21/31, H18 file id, H19 size: H22 = the bytes already held, where sending resumes; a whole
     * file is answered H10 = 1 with H20 and H21 as after the last chunk.
     */
    private CinResponse uploadStart(Conn conn, CinRequest req) {
        String id = req.getStringHeader((byte) 18, "");
        long size = req.getInt64Header((byte) 19, -1L);
        if (id.isEmpty() || size <= 0 || size > Integer.MAX_VALUE) {
            return fail(req, 0x82, "bad file");
        }
        State.StoredFile file = state.files.get(id);
        if (file == null || file.data.length != size) {
            file = new State.StoredFile(id, conn.userId, (int) size);
            state.files.put(id, file);
        }
        CinResponse resp = ok(req);
        if (file.complete()) {
            resp.addHeader(new CinHeader((byte) 10, 1L));
            addLocation(resp, file);
        } else {
            resp.addHeader(new CinHeader((byte) 22, (long) file.received));
        }
        return resp;
    }

    /**
     * 21/32, H18 file id, H22 offset, the bytes in bodies joined in order. The chunk that makes
     * the file whole is answered with H20, a masked file id, and H21, the token: the url the file
     * is served from over HTTP, which the uploader keeps as the attachment's gateway url.
     */
    private CinResponse uploadChunk(Conn conn, CinRequest req) {
        State.StoredFile file = state.files.get(req.getStringHeader((byte) 18, ""));
        long offset = req.getInt64Header((byte) 22, -1L);
        if (file == null || offset < 0 || offset > file.received) {
            return fail(req, 0x82, "no upload started there");
        }
        int pos = (int) offset;
        for (CinBody body : req.getBodys()) {
            byte[] part = body.getValue();
            if (pos + part.length > file.data.length) {
                return fail(req, 0x82, "past the end of the file");
            }
            System.arraycopy(part, 0, file.data, pos, part.length);
            pos += part.length;
        }
        file.received = Math.max(file.received, pos);
        CinResponse resp = ok(req);
        if (file.complete()) {
            addLocation(resp, file);
        }
        return resp;
    }

    private void addLocation(CinResponse resp, State.StoredFile file) {
        resp.addHeader(new CinHeader((byte) 20, maskedId(file.id)));
        resp.addHeader(new CinHeader((byte) 21, fileUrl(file.id)));
    }

    /**
     * 21/33, H18 file id, H22 offset, H20 chunk size: 0x84 when the file is not here (or not
     * whole); else 0x80, then the first chunks are pushed.
     */
    private CinResponse downloadStart(Conn conn, CinRequest req) {
        String id = req.getStringHeader((byte) 18, "");
        State.StoredFile file = state.files.get(id);
        if (file == null || !file.complete()) {
            return fail(req, 0x84, "no such file");
        }
        long offset = Math.max(0L, req.getInt64Header((byte) 22, 0L));
        long chunk = req.getInt64Header((byte) 20, 8192L);
        if (chunk <= 0) {
            chunk = 8192L;
        }
        conn.send(ok(req));
        long[] download = {offset, file.data.length, chunk};
        synchronized (downloads) {
            downloads.computeIfAbsent(conn, c -> new HashMap<>()).put(id, download);
        }
        pushWindow(conn, file, download);
        return null;
    }

    /**
     * 21/35, H18 file id, H22 bytes received: the next five chunks go out. A confirm that follows
     * the last chunk (H22 the whole file) is answered 0x80 and pushes nothing.
     */
    private CinResponse downloadConfirm(Conn conn, CinRequest req) {
        String id = req.getStringHeader((byte) 18, "");
        long[] download;
        synchronized (downloads) {
            Map<String, long[]> mine = downloads.get(conn);
            download = mine == null ? null : mine.get(id);
        }
        State.StoredFile file = state.files.get(id);
        if (download == null && file != null
                && req.getInt64Header((byte) 22, -1L) >= file.data.length) {
            return ok(req);
        }
        if (download == null || file == null) {
            return fail(req, 0x84, "no such download");
        }
        conn.send(ok(req));
        pushWindow(conn, file, download);
        return null;
    }

    private void pushWindow(Conn conn, State.StoredFile file, long[] download) {
        for (int i = 0; i < WINDOW && download[0] < download[1]; i++) {
            int from = (int) download[0];
            int to = (int) Math.min(download[1], download[0] + download[2]);
            CinRequest push = new CinRequest((byte) 21);
            push.addHeader(new CinHeader((byte) 13, 34L));
            push.addHeader(new CinHeader((byte) 18, file.id));
            push.addHeader(new CinHeader((byte) 22, (long) from));
            for (int start = from; start < to; start += MAX_BODY) {
                byte[] part = new byte[Math.min(MAX_BODY, to - start)];
                System.arraycopy(file.data, start, part, 0, part.length);
                push.addBody(new CinBody(part));
            }
            conn.push(push, null);
            download[0] = to;
        }
        if (download[0] >= download[1]) {
            synchronized (downloads) {
                Map<String, long[]> mine = downloads.get(conn);
                if (mine != null) {
                    mine.remove(file.id);
                    if (mine.isEmpty()) {
                        downloads.remove(conn);
                    }
                }
            }
        }
    }

    /**
     * GET /files/{id}, as the gateway (ECS) download and the avatar download send it: header
     * CMB_UINFO the file or avatar id, RANGE "bytes=a-" or "bytes=a-b" to resume (answered 206).
     * A file not here is answered 200 with a JSON error, as the client expects from the gateway.
     */
    private void serveFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (state) {
            State.StoredFile file = state.files.get(id);
            data = file != null && file.complete() ? file.data : null;
        }
        ZhServer.log("http GET " + ex.getRequestURI() + " CMB_UINFO=" + ex.getRequestHeaders().getFirst("CMB_UINFO")
                + " RANGE=" + ex.getRequestHeaders().getFirst("RANGE") + (data == null ? " -> not found" : " -> " + data.length + " bytes"));
        int code = 200;
        int from = 0;
        int to = data == null ? 0 : data.length;
        String range = ex.getRequestHeaders().getFirst("RANGE");
        if (data != null && range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Math.min(data.length, Integer.parseInt(parts[0].trim()));
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                to = Math.max(from, Math.min(data.length, Integer.parseInt(parts[1].trim()) + 1));
            }
            code = 206;
        }
        byte[] body;
        if (data == null) {
            body = "{\"Code\":1004,\"Message\":\"file not found\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            body = new byte[to - from];
            System.arraycopy(data, from, body, 0, body.length);
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (code == 206) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
            }
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * 1/10, H2 user (or public account) id, body {H1 id, H2 the avatar id the client expects}: a
     * body {H2 avatar id, body = the image}, the file the portrait id names; 0x84 when there is
     * none.
     */
    private CinResponse userAvatar(Conn conn, CinRequest req) {
        long id = req.getInt64Header((byte) 2, 0L);
        State.User u = state.user(id);
        State.PublicAccount p = state.publics.get(id);
        String avatarId = u != null ? u.portraitId : p != null ? p.avatarId : "";
        byte[] image = image(avatarId);
        if (image == null) {
            return fail(req, 0x84, "no avatar");
        }
        CinMessage avatar = new CinMessage((byte) 1);
        avatar.addHeader(new CinHeader((byte) 2, avatarId));
        avatar.addBody(new CinBody(image));
        CinResponse resp = ok(req);
        resp.addBody(new CinBody(avatar.toBytes()));
        return resp;
    }

    /**
     * 16/51, H2 group id, H1 the asking user: H70 the group's avatar id and the image as body.
     */
    private CinResponse groupAvatar(Conn conn, CinRequest req) {
        State.Group g = state.groups.get(req.getInt64Header((byte) 2, 0L));
        byte[] image = g == null ? null : image(g.avatarId);
        if (image == null) {
            return fail(req, 0x84, "no avatar");
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 70, g.avatarId));
        resp.addBody(new CinBody(image));
        return resp;
    }

    private byte[] image(String avatarId) {
        State.StoredFile file = avatarId == null ? null : state.files.get(avatarId);
        return file != null && file.complete() && file.data.length <= MAX_BODY ? file.data : null;
    }

    /**
     * 6/0x21, bodies {H10 status (3 removed), H18 favorite id, body = {H4 time, body}}: each is
     * stored (or removed) under one new version, sent back in H21.
     */
    private CinResponse pushFavorites(Conn conn, CinRequest req) {
        long version = state.nextSeq();
        for (CinBody body : req.getBodys()) {
            CinMessage item = CinHelper.parseMsgFromBody(body);
            String id = item == null ? null : item.getStringHeader((byte) 18, null);
            if (id == null || id.isEmpty()) {
                continue;
            }
            State.Favorite f = state.favorite(conn.userId, id);
            f.version = version;
            f.removed = item.getInt64Header((byte) 10, 1L) == 3L;
            CinMessage content = item.getBody() == null ? null : CinHelper.parseMsgFromBody(new CinBody(item.getBody().getValue()));
            if (!f.removed && content != null) {
                f.content = item.getBody().getValue();
                f.time = content.getInt64Header((byte) 4, state.now());
            }
        }
        CinResponse resp = ok(req);
        resp.addHeader(new CinHeader((byte) 21, String.valueOf(version)));
        return resp;
    }

    /**
     * 6/0x22, H19 the version the client has (absent: none), H22 × versions of its own pushes to
     * leave out, H18 the last id of the previous page: the favorites changed since, oldest first,
     * each {H10 0 kept / 1 removed, H18 id, H4 time, body = the stored message}; H18 the last id
     * sent, H21 the newest version, H11 = 1 on the last page.
     */
    private CinResponse pullFavorites(Conn conn, CinRequest req) {
        long since = parseVersion(req.getStringHeader((byte) 19, ""));
        Set<Long> skip = new HashSet<>();
        for (CinHeader h : req.getHeaders((byte) 22)) {
            skip.add(parseVersion(h.getString()));
        }
        String after = req.getStringHeader((byte) 18, "");
        List<State.Favorite> changed = new ArrayList<>();
        long newest = since;
        for (State.Favorite f : state.favorites.getOrDefault(conn.userId, new HashMap<>()).values()) {
            newest = Math.max(newest, f.version);
            if (f.version > since && !skip.contains(f.version)) {
                changed.add(f);
            }
        }
        changed.sort((a, b) -> a.version != b.version ? Long.compare(a.version, b.version) : a.id.compareTo(b.id));
        int start = 0;
        for (int i = 0; i < changed.size() && !after.isEmpty(); i++) {
            if (changed.get(i).id.equals(after)) {
                start = i + 1;
            }
        }
        int end = Math.min(changed.size(), start + FAVORITE_PAGE);
        CinResponse resp = ok(req);
        for (State.Favorite f : changed.subList(start, end)) {
            CinMessage item = new CinMessage((byte) 6);
            item.addHeader(new CinHeader((byte) 10, f.removed ? 1L : 0L));
            item.addHeader(new CinHeader((byte) 18, f.id));
            item.addHeader(new CinHeader((byte) 4, f.time));
            if (!f.removed && f.content != null) {
                item.addBody(f.content);
            }
            resp.addBody(item.toBytes());
        }
        resp.addHeader(new CinHeader((byte) 18, end > start ? changed.get(end - 1).id : after));
        resp.addHeader(new CinHeader((byte) 21, String.valueOf(newest)));
        resp.addHeader(new CinHeader((byte) 11, end >= changed.size() ? 1L : 0L));
        return resp;
    }

    private static long parseVersion(String text) {
        try {
            return text == null || text.isEmpty() ? 0L : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private String fileUrl(String id) {
        return server.getAcpAddress() + "/files/" + id;
    }

    private static String maskedId(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            return CinHelper.bytes2Hex(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
