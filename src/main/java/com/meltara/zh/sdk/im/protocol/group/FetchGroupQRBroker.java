/*
 * Requests a group's QR code value for a user. It passes back either the code string or an error
 * made of a status byte, a numeric code and a message. A reply that reaches onResponseOk but has
 * neither code header is still routed to onFetchQrCodeFailed, with status 1 and ERROR_CODE.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.List;

public abstract class FetchGroupQRBroker extends ZHBroker {


    private static final byte QR_CODE_ID = 5; //二维码ID.
    private static final byte QR_LINK = 37; //二维码链接.
    /**
     * Error code reported, together with status 1, when a successful reply carries neither header
     * 5 nor header 37.
     */
    private static final long ERROR_CODE = 509;
    private final long groupId;
    private final long userId;

    public FetchGroupQRBroker(long groupId, long userId, ResultCallback<String> callback) {
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public CinRequest createRequest() {
        // Header 13 holds 53, the group goes in header 2 and the user in header 1.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 53L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 1, userId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        String authCode = null;
        // Header 5 wins when both are present; header 37 is only read as a fallback.
        if (response.containsHeader(QR_CODE_ID)) {
            authCode = response.getString(QR_CODE_ID);
        } else if (response.containsHeader(QR_LINK)) {
            authCode = response.getString(QR_LINK);
        }
        if (authCode != null) {
            onFetchQrCodeOK(authCode);
        } else {
            onFetchQrCodeFailed((byte) 1, ERROR_CODE, "服务端返回未包含code id");
        }
    }

    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // These defaults are kept when the response, its body or the body's bytes are missing, or
        // when the parsed message lacks headers 1 and 2.
        long errCode = 0;
        String errMsg = "fetch QR failed";
        if (response != null) {
            if (response.getBody() != null) {
                byte[] data = response.getBody().getValue();
                if (data != null && data.length > 0) {
                    // The body bytes hold a nested message: header type 1 is read as the error
                    // code and type 2 as the text. Other header types are ignored, and a repeated
                    // type keeps its last value.
                    CinMessage msg = CinMessageReader.parse(data);
                    List<CinHeader> headers = msg.getHeaders();
                    for (CinHeader header : headers) {
                        switch (header.getType()) {
                            case 1:
                                errCode = header.getInt64();
                                break;
                            case 2:
                                errMsg = header.getString();
                                break;
                        }
                    }
                }
            }
        }
        // Unlike the success path's fixed status 1, the received status byte is passed through
        // here.
        onFetchQrCodeFailed(sendMessageStatus, errCode, errMsg);
    }

    protected abstract void onFetchQrCodeOK(String code);

    protected abstract void onFetchQrCodeFailed(byte sendMessageStatus, long errCode, String errMsg);
}
