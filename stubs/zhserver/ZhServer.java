/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers, for the SDK's tests and
 * example. Both listen on 127.0.0.1 only, on ports chosen at start. CMP speaks CIN through the
 * SDK's own codec; each request is answered by the handler registered for its method and event
 * (header 13), with a response that echoes headers 1 to 4. Pure Java, so it can run in the same
 * JVM as the tests.
 */
package zhserver;

import com.google.gson.Gson;
import com.meltara.zh.sdk.baselib.cinmessage.CinBase64;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class ZhServer {

    /**
     * Answers one request. Returns the response to send, or null when the handler sent it itself
     * (to push something after it). Runs under the state lock.
     */
    public interface Handler {
        CinResponse handle(Conn conn, CinRequest req) throws Exception;
    }

    public static final String QR_PREFIX = "zhserver://qr/";

    private final State state = new State();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final List<Conn> open = new ArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "zhserver-timer");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket cmpSocket;
    private HttpServer acpServer;
    /**
     * Logs every request when true; unknown requests are always logged.
     */
    public boolean verbose;

    private final Map<String, HttpHandler> httpHandlers = new LinkedHashMap<>();

    public ZhServer() {
        SystemHandlers.register(this);
        UserHandlers.register(this);
        SyncHandlers.register(this);
        MessageHandlers.register(this);
        SessionHandlers.register(this);
        GroupHandlers.register(this);
        FriendHandlers.register(this);
        PublicHandlers.register(this);
        FileHandlers.register(this);
    }

    /**
     * Serves an HTTP path beside ACP (register before start()).
     */
    public void onHttp(String path, HttpHandler handler) {
        httpHandlers.put(path, handler);
    }

    public static void main(String[] args) throws Exception {
        ZhServer server = new ZhServer();
        server.start();
        System.out.println("CMP " + server.getCmpAddress());
        System.out.println("ACP " + server.getAcpAddress());
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        cmpSocket = new ServerSocket(0, 50, loopback);
        acpServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        acpServer.createContext("/", new AcpHandler(this));
        acpServer.createContext("/config", this::serveConfig);
        acpServer.createContext("/log/", this::serveLogUpload);
        acpServer.createContext("/push/getPushStatus", this::servePushStatus);
        for (Map.Entry<String, HttpHandler> e : httpHandlers.entrySet()) {
            acpServer.createContext(e.getKey(), e.getValue());
        }
        acpServer.start();
        synchronized (state) {
            state.config.putIfAbsent("cmplist", getCmpAddress());
            state.config.putIfAbsent("acplist", getAcpAddress());
            state.config.putIfAbsent("OfflineNoticeUrl", getAcpAddress() + "/push/getPushStatus");
            for (String type : LOG_TYPES) {
                state.config.putIfAbsent(type + "PBUploadUrl", getLogUrl(type));
            }
        }
        Thread t = new Thread(this::acceptLoop, "zhserver-cmp");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        try {
            if (cmpSocket != null) {
                cmpSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (acpServer != null) {
            acpServer.stop(0);
        }
        synchronized (open) {
            for (Conn c : new ArrayList<>(open)) {
                c.close();
            }
        }
        timer.shutdownNow();
    }

    public State state() {
        return state;
    }

    public int getCmpPort() {
        return cmpSocket.getLocalPort();
    }

    public int getAcpPort() {
        return acpServer.getAddress().getPort();
    }

    /**
     * "127.0.0.1:port", the form of the cmplist setting and CmpConf.setMock.
     */
    public String getCmpAddress() {
        return "127.0.0.1:" + getCmpPort();
    }

    /**
     * "http://127.0.0.1:port", the form of the acplist setting.
     */
    public String getAcpAddress() {
        return "http://127.0.0.1:" + getAcpPort();
    }

    /**
     * The URL of the configuration endpoint, the value of ConfigManagerImpl.KEY_CONFIG_URL.
     */
    public String getConfigUrl() {
        return getAcpAddress() + "/config";
    }

    /**
     * The log kinds LogCtrl uploads, as they start its server-config keys (<kind>PBUploadUrl).
     */
    public static final String[] LOG_TYPES = {"Crash", "Error", "Operate", "Business"};

    /**
     * Where the SDK's LogUploader posts one kind of log (the log server's part of the stand-in).
     */
    public String getLogUrl(String type) {
        return getAcpAddress() + "/log/" + type;
    }

    /**
     * POST /log/<kind>: takes the JSON batch the LogUploader sends and answers 200.
     */
    private void serveLogUpload(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /**
     * POST /push/getPushStatus (the device's JSON), in PRD with ?token= from fetchAuthToken:
     * {"status": n}, the status held for the token's user. A request that names no user (ST and
     * DEV send no token) or a user with none held gets 1, the SDK's default.
     */
    private void servePushStatus(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        String token = query != null && query.startsWith("token=")
                ? URLDecoder.decode(query.substring(6), StandardCharsets.UTF_8) : "";
        int status;
        synchronized (state) {
            long[] owner = state.authTokens.get(token);
            status = owner == null ? 1 : state.pushStatus.getOrDefault(owner[0], 1);
        }
        byte[] out = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private void serveConfig(HttpExchange ex) throws IOException {
        String json;
        synchronized (state) {
            json = new Gson().toJson(state.config);
        }
        log("config " + ex.getRequestURI() + " -> " + json);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void on(int method, long event, Handler handler) {
        handlers.put(method + "/" + event, handler);
    }

    /**
     * A handler for every event of the method that has no handler of its own.
     */
    public void on(int method, Handler handler) {
        handlers.put(method + "/*", handler);
    }

    /**
     * The handler registered so far for the method and event, or null (to build on it).
     */
    public Handler handler(int method, long event) {
        return handlers.get(method + "/" + event);
    }

    private void acceptLoop() {
        while (!cmpSocket.isClosed()) {
            try {
                Socket s = cmpSocket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(this, s);
                synchronized (open) {
                    open.add(c);
                }
                Thread t = new Thread(c::run, "zhserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!cmpSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void dispatch(Conn conn, CinRequest req) {
        int method = req.getMethod() & 0xFF;
        long event = req.getEvent();
        Handler h = handlers.get(method + "/" + event);
        if (h == null) {
            h = handlers.get(method + "/*");
        }
        if (verbose) {
            log("user " + conn.userId + " -> " + describe(req));
        }
        CinResponse resp;
        try {
            synchronized (state) {
                state.received.add(req);
                if (method != 7 && conn.userId == 0) {
                    log("request before logon: " + describe(req));
                    resp = reply(req, 0x82);
                } else if (h == null) {
                    log("UNHANDLED request from user " + conn.userId + ": " + describe(req));
                    resp = reply(req, 0x82);
                } else {
                    resp = h.handle(conn, req);
                }
            }
        } catch (Exception e) {
            log("handler " + method + "/" + event + " failed: " + e);
            resp = reply(req, 0x82);
        }
        if (resp != null) {
            conn.send(resp);
        }
    }

    void closed(Conn conn) {
        synchronized (open) {
            open.remove(conn);
        }
        synchronized (state) {
            if (conn.userId != 0 && state.connections.get(conn.userId) == conn) {
                state.connections.remove(conn.userId);
            }
        }
    }

    /**
     * Sends a server request to the user's connection; false when the user is not connected.
     */
    public boolean push(long userId, CinRequest req, Consumer<CinResponse> onAck) {
        Conn c = state.connection(userId);
        if (c == null) {
            return false;
        }
        c.push(req, onAck);
        return true;
    }

    /**
     * A public account sends a text to its followers (method 31; see PublicHandlers.sendMessage).
     * Returns how many followers it went to.
     */
    public int sendPublicMessage(long publicId, String text) {
        return PublicHandlers.sendMessage(this, publicId, text);
    }

    /**
     * Forces the user off: pushes method 7 event 5 with the reason as body, then closes the
     * connection once the client has answered (or after 3 s).
     */
    public boolean kick(long userId, String reason) {
        Conn c;
        synchronized (state) {
            c = state.connections.remove(userId);
        }
        if (c == null) {
            return false;
        }
        c.userId = 0;
        CinRequest req = new CinRequest((byte) 7);
        req.addHeader(new CinHeader((byte) 13, 5L));
        req.addHeader(new CinHeader((byte) 1, userId));
        req.addBody(new CinBody(reason));
        c.push(req, r -> c.close());
        timer.schedule(c::close, 3, TimeUnit.SECONDS);
        return true;
    }

    /**
     * The PC client of the user goes on or off line: pushes method 10 event 107 (header 10 = 2
     * online, 1 offline; header 11 = time).
     */
    public boolean setPcOnline(long userId, boolean online) {
        CinRequest req;
        synchronized (state) {
            State.User u = state.user(userId);
            u.pcOnline = online;
            u.pcLastOnline = state.now();
            req = pcStatus(u);
        }
        return push(userId, req, null);
    }

    /**
     * The PC client changes the phone's notification state: pushes method 10 event 108 (header 10
     * = 8, header 8 = 2 mute / 1 remind).
     */
    public boolean setPcNotifyMute(long userId, boolean mute) {
        CinRequest req = new CinRequest((byte) 10);
        req.addHeader(new CinHeader((byte) 13, 108L));
        req.addHeader(new CinHeader((byte) 10, 8L));
        synchronized (state) {
            State.User u = state.user(userId);
            u.notifyMute = mute ? 2 : 1;
            req.addHeader(new CinHeader((byte) 8, (long) u.notifyMute));
        }
        return push(userId, req, null);
    }

    static CinRequest pcStatus(State.User u) {
        CinRequest req = new CinRequest((byte) 10);
        req.addHeader(new CinHeader((byte) 13, 107L));
        req.addHeader(new CinHeader((byte) 10, u.pcOnline ? 2L : 1L));
        req.addHeader(new CinHeader((byte) 11, u.pcLastOnline));
        return req;
    }

    /**
     * A QR code a PC web client would show, for SystemManagerExt.scanQRAuth: method 32 (web IM
     * login, answered by request 91) or 92 (scan authorisation). Header 2 is the key.
     */
    public String newQrCode(int method) {
        while (true) {
            String key = CinHelper.bytes2Hex(State.random(8));
            CinMessage m = new CinMessage((byte) method);
            if (method == 32) {
                m.addHeader(new CinHeader((byte) 1, "pc-" + key));
            }
            m.addHeader(new CinHeader((byte) 2, key));
            String code = CinBase64.encode(m.toBytes());
            // QRCodeUtil decodes only the text after the last '/'.
            if (code.indexOf('/') < 0) {
                synchronized (state) {
                    state.qrCodes.put(key, 0L);
                }
                return QR_PREFIX + code;
            }
        }
    }

    static CinResponse ok(CinRequest req) {
        return new CinResponse(req);
    }

    static CinResponse reply(CinRequest req, int code) {
        return new CinResponse(req, (byte) code);
    }

    static CinResponse fail(CinRequest req, int code, String text) {
        CinResponse resp = reply(req, code);
        resp.addBody(new CinBody(text));
        return resp;
    }

    static String describe(CinMessage m) {
        StringBuilder b = new StringBuilder();
        b.append(m.getMethod() & 0xFF).append('/').append(m.getEvent());
        for (CinHeader h : m.getHeaders()) {
            b.append(" H").append(h.getType() & 0xFF).append('=');
            b.append(printable(h.getValue()) ? "\"" + h.getString() + "\""
                    : h.getValueLength() <= 8 ? String.valueOf(h.getInt64()) : "0x" + h.getHexString());
        }
        b.append(" bodies=").append(m.getBodys().size());
        return b.toString();
    }

    private static boolean printable(byte[] value) {
        if (value == null || value.length < 2) {
            return false;
        }
        for (byte c : value) {
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }

    static void log(String text) {
        System.out.println("[zhserver] " + text);
    }
}
