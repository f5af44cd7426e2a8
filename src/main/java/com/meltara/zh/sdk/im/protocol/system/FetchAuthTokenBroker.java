/*
 * Asks the server for an auth token for one user and one system id. It passes the token string
 * from the reply body, or a failure text, to the subclass callbacks.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class FetchAuthTokenBroker extends ZHBroker {

    private static final byte EVENT_FETCH_TOKEN = 0x05;
    private long userId;
    private int systemId = 1;

    public FetchAuthTokenBroker(int systemId, long userId) {
        this.systemId = systemId;
        this.userId = userId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 15);
        request.addHeader(new CinHeader((byte) 13, EVENT_FETCH_TOKEN));
        request.addHeader(new CinHeader((byte) 1, userId));
        // systemId is narrowed to a byte, so values outside -128..127 wrap; for example, 200 is
        // sent as -56.
        request.addHeader(new CinHeader((byte) 10, (byte) systemId));
        request.addHeader(new CinHeader((byte) 11, ""));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        onFetchAuthTokenOk(response.getBody().getString());
    }

    @Override
    public void onRespNotOk(byte errCode, CinResponse response) {
        // Falls back to an empty text when there is no response or no body, so the failure
        // callback always gets a non-null string.
        String msg = "";
        if (null != response && null != response.getBody()) {
            msg = response.getBody().toString();
        }
        onFetchAuthTokenFailed(msg);
    }

    /**
     * 回执成功
     */
    public abstract void onFetchAuthTokenOk(String token);

    /**
     * 失败回执
     */
    public abstract void onFetchAuthTokenFailed(String code);
}
