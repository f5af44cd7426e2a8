/*
 * Fetches one user's own card by sending the user id and the caller's version in a type-15
 * request. It then reports the returned version, an update flag, and the name and portrait id
 * parsed from the single response body. When the body or its value is absent, name and headId stay
 * null, but onGetCardOk still runs.
 */
package com.meltara.zh.sdk.im.protocol.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 获取名片信息请求-获取本人信息
 * <p>
 * <p>
 * 获取名片信息响应-获取本人信息
 */
public abstract class TakeCardBroker extends ZHBroker {


    protected long userId;
    protected long version;
    private static final byte HEADER_RCS_NAME = 0x42;
    private static final byte HEADER_RCS_PORTRAIT_ID = 0x46;

    protected TakeCardBroker(long aUserId, long aVersion) {
        this.userId = aUserId;
        this.version = aVersion;

    }

    @Override
    public CinRequest createRequest() {
        CinRequest payload = new CinRequest((byte) 15);

        // Header 13 carries 1 here; the user id goes only in header 2, unlike the search request,
        // which also fills header 1.
        payload.addHeader(new CinHeader((byte) 13, (byte) 1));
        payload.addHeader(new CinHeader((byte) 2, userId));

        payload.addHeader(new CinHeader((byte) 21, version));

        return payload;
    }

    @Override
    public void onResponseOk(CinResponse payload) {

        long newVersion = payload.getLong((byte) 21);
        // updateFlag is true only when header 19 equals exactly 1; any other value counts as
        // false.
        boolean updateFlag = payload.getLong((byte) 19) == 1;
        CinBody body = payload.getBody();
        byte[] datas = body != null ? payload.getBody().getValue() : null;

        String name = null;
        String headId = null;

        if (datas != null) {
            CinMessage msg = CinMessageReader.parse(datas);
            ZLog.D("take card : " + msg.toString());

            for (CinHeader cinHeader : msg.getHeaders()) {
                // Header types other than name and portrait are ignored, and a repeated type
                // overwrites the earlier value.
                switch (cinHeader.getType()) {
                    case HEADER_RCS_NAME:
                        name = cinHeader.getString();
                        if (!TextUtils.isEmpty(name) && name.contains("/")) {
                            // The -1 limit keeps empty parts, so array[0] always exists: "/" gives
                            // "" and "abc/def" gives "abc".
                            String[] array = name.split("/", -1);
                            name = array[0];
                        }
                        break;
                    case HEADER_RCS_PORTRAIT_ID:
                        headId = cinHeader.getString();
                        break;

                }
            }
        } else {
            ZLog.D("take card value is null");
        }
        onGetCardOk(newVersion, updateFlag, name, headId);
    }

    @Override
    public void onRespNotOk(byte respcode, CinResponse response) {
        onGetCardFailed(respcode);
    }


    protected abstract void onGetCardOk(long version, boolean updateFlag, String name, String headid);

    protected abstract void onGetCardFailed(byte result);
}
