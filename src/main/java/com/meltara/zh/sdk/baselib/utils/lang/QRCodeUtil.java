/*
 * Builds and reads QR code strings whose payload is a CinMessage. To build, the message is
 * serialized, Base64-encoded and appended to a prefix; to read, the text after the last slash is
 * decoded back. getQRType first recognises two URL families by prefix and otherwise uses the
 * parsed message's method byte as the type. The field readers go through getMsgFromCode and select
 * headers by byte id.
 */
package com.meltara.zh.sdk.baselib.utils.lang;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBase64;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;

import java.util.Locale;

public class QRCodeUtil {
    // Prefix of qr auth
    public static final String QRAUTH_PREFIX = "https://im.example/qroauth";

    public static final String QRIMAGETEXT_PREFIX = "https://gw.im.example/apigateway/recommend-service";

    /**
     * Used with String.matches, so it must cover the whole lowercased code; the trailing .* lets
     * any path follow the host.
     */
    public static final String QRIMAGETEXT_PREFIX_FDS = "^https://(fds|fdsst|fdsuat)\\.im\\.example.*";
    /** 员工身份二维码 */
    public static final byte QR_TYPE_REG     = (byte) 0x01;
    /** 群二维码 */
    public static final byte QR_TYPE_GROUP   = (byte) 0x11;
    /** 个人二维码 */
    public static final byte QR_TYPE_USER    = (byte) 0x10;
    /** 公众号二维码 */
    public static final byte QR_TYPE_PUBLIC  = (byte) 0x12;
    /** WebIM 二维码 */
    public static final byte QR_TYPE_WEBIM = (byte) 0x20;

    public static final byte QR_TYPE_QRAUTH = (byte) 0x21;

    public static final byte QR_TYPE_QRIMAGETEXT = (byte) 0x22;

    /**
     * Same value as the 0x00 that getQRType returns for empty or unreadable codes.
     */
    public static final byte QR_TYPE_UNKNOWN = (byte) 0x00;

    /**
     * Header ids: 0x01 holds the user or device id, 0x02 the key or group id.
     */
    private static final byte HEADER_DEVICE_ID  = (byte) 0x01;
    private static final byte HEADER_KEY = (byte) 0x02;

    /**
     * 根据登录二维码构造对象. 包含登录二维码的用户ID(device token) 和二维码的KEY(登录唯一标识)
     * @param code
     * @return
     */
    public static CinMessage getAuthQRCode(String code) {
        // Returns null when the code cannot be decoded.
        return getMsgFromCode(code);
    }

    public static String getUserQRCode(String prefix, long userId) {
        CinMessage loginQRCodeMsg = new CinMessage(QR_TYPE_USER);
        loginQRCodeMsg.addHeader(new CinHeader(HEADER_DEVICE_ID, userId));
        String code = CinBase64.encode(loginQRCodeMsg.toBytes());
        return prefix + code;
    }

    public static String getGroupQRCode(String prefix, long userId, long groupId, String groupName) {
        CinMessage groupQRCodeMsg = new CinMessage(QR_TYPE_GROUP);
        groupQRCodeMsg.addHeader(new CinHeader(HEADER_DEVICE_ID, userId));
        groupQRCodeMsg.addHeader(new CinHeader(HEADER_KEY, groupId));
        // getUserNameFromCode reads this group name back as a string.
        groupQRCodeMsg.addHeader(new CinHeader((byte)0x3, groupName));
        String code = CinBase64.encode(groupQRCodeMsg.toBytes());
        return prefix + code;
    }

    public static byte getQRType(String qr_code){
        if (TextUtils.isEmpty(qr_code)) {
            return (byte)0x00;
        }
        // Lowercasing lets mixed-case URLs match the lowercase prefixes before any Base64 parsing
        // is tried.
        if (qr_code.toLowerCase(Locale.getDefault()).startsWith(QRAUTH_PREFIX)) {
            return QR_TYPE_QRAUTH;
        }else if(qr_code.toLowerCase(Locale.getDefault()).startsWith(QRIMAGETEXT_PREFIX) || qr_code.toLowerCase(Locale.getDefault()).matches(QRIMAGETEXT_PREFIX_FDS)){
            return QR_TYPE_QRIMAGETEXT;
        }
        CinMessage qrMsg = getMsgFromCode(qr_code);
        if(qrMsg != null){
            // For codes built here this is the constructor's type, such as QR_TYPE_USER (0x10)
            // from getUserQRCode.
            return qrMsg.getMethod();
        }
        return (byte)0x00;
    }

    public static long getIdFromCode(String qr_code) {
        try {
            CinMessage qrMsg = getMsgFromCode(qr_code);
            // A null message or a missing header 1 throws inside the try and ends as -1.
            return qrMsg.getHeader((byte) 1).getInt64();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public static String getChannelIdFromCode(String qr_code) {
        try {
            CinMessage qrMsg = getMsgFromCode(qr_code);
            // getChannel reads the same header, but failures here return null without printing a
            // stack trace.
            CinHeader header = qrMsg.getHeader((byte) 2);
            if (header == null) {
                return null;
            }
            return header.getString();
        }catch (Exception e){
            return null;
        }
    }
    public static long getSourceIdFromCode(String qr_code) {
        try {
            CinMessage qrMsg = getMsgFromCode(qr_code);
            return qrMsg.getHeader((byte) 1).getInt64();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }
    public static String getUserNameFromCode(String qr_code) {
        try {
            CinMessage qrMsg = getMsgFromCode(qr_code);
            return qrMsg.getHeader((byte) 3).getString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static CinMessage getMsgFromCode(String qr_code){
        CinMessage qrMsg = null;
        try {
            // Taking the last slash-separated part handles both bare payloads and URLs; split
            // drops trailing empty parts, so "a/b/" yields "b".
            String[] keys = qr_code.split("/");
            String key = keys[keys.length - 1];
            byte[] qrBytes = CinBase64.decode(key);
            qrMsg = CinMessageReader.parse(qrBytes);
        }catch (Exception e){
            // A null code, bad Base64 or unparsable bytes all leave null for callers.
            e.printStackTrace();
        }
        return qrMsg;
    }

    /**
     * Nothing is caught here, so a null message or a failed header lookup throws to the caller, as
     * in getDeviceIdFromQRMsg.
     */
    public static String getKeyFromQRMsg(CinMessage msg) {
        return msg.getHeader(HEADER_KEY).getString();
    }

    public static String getDeviceIdFromQRMsg(CinMessage msg) {
        return msg.getHeader(HEADER_DEVICE_ID).getString();
    }

    public static String getChannel(String code){
        try {
            CinMessage qrMsg = getMsgFromCode(code);
            return qrMsg.getHeader((byte)2).getString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getQRIdFromCode(String code){
        try {
            CinMessage qrMsg = getMsgFromCode(code);
            // 0x20 here is a header id, not the QR_TYPE_WEBIM message type.
            return qrMsg.getHeader((byte)0x20).getString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
