/*
 * Stand-in for the SDK's CMP (CIN over TCP) and ACP (HTTP) servers: the ACP side. It answers the
 * GET that SystemServiceImpl.buildUrl makes, {acp}/logonwithopenid or {acp}/logonbankuser
 * ?id=B64(openId)&cid=B64(channel)&signkey=<token>&dev=B64(deviceId)&cver=..., with the Base64
 * text of one CIN message: header 1 user id, 7 token, 8 password, or header 10 an error code.
 */
package zhserver;

import com.meltara.zh.sdk.baselib.cinmessage.CinBase64;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class AcpHandler implements HttpHandler {
    /**
     * Codes the client turns into text in SystemServiceImpl.getAcpFailTip.
     */
    private static final int ERR_SIGNKEY = 12;
    private static final int ERR_PARAMS = 14;
    private static final int ERR_NO_USER = 17;

    private final ZhServer server;

    AcpHandler(ZhServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/logonwithopenid") && !path.endsWith("/logonbankuser")) {
            ZhServer.log("UNHANDLED http " + ex.getRequestMethod() + " " + ex.getRequestURI());
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String openId = decode(query.get("id"));
        String signKey = query.get("signkey");
        CinMessage msg = new CinMessage((byte) 0x80);
        State state = server.state();
        synchronized (state) {
            State.User u = openId == null ? null : state.userByOpenId(openId);
            if (openId == null || signKey == null) {
                msg.addHeader(new CinHeader((byte) 10, (long) ERR_PARAMS));
            } else if (u == null) {
                msg.addHeader(new CinHeader((byte) 10, (long) ERR_NO_USER));
            } else if (!signKey.equals(u.signKey)) {
                msg.addHeader(new CinHeader((byte) 10, (long) ERR_SIGNKEY));
            } else {
                msg.addHeader(new CinHeader((byte) 1, u.id));
                msg.addHeader(new CinHeader((byte) 7, u.acpToken));
                msg.addHeader(new CinHeader((byte) 8, u.password));
            }
        }
        ZhServer.log("acp " + path + " openId=" + openId + " -> " + ZhServer.describe(msg));
        byte[] body = CinBase64.encode(msg.toBytes()).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String b64) {
        byte[] bytes = b64 == null ? null : CinBase64.decode(b64);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The client puts Base64 into the query without URL-encoding it, so '+' stays a '+'; only %XX
     * escapes are undone.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length
                    && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                out.write(Character.digit(raw[i + 1], 16) << 4 | Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
