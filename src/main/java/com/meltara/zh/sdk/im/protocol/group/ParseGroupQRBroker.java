/*
 * Resolves a group QR code into group info. The request (header 13 = 54) carries the user id in
 * header 1 and the code id in header 6. On success the response's body bytes are parsed into a
 * QRGroup by QRGroup itself and passed to onGetGroupQRInfoOK. On failure the error id and message
 * are read from headers 1 and 2 of the body message, as GroupInfoBroker does, but with no special
 * response code.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 解析群
 *
 * 0x36 二维码解析成 群信息
 *
 *
 */

public abstract class ParseGroupQRBroker extends ZHBroker{

    private final long userId;
    private final String codeId;

    /**
     * @param userId   用户id
     * @param codeId   二维码id
     */
    public ParseGroupQRBroker(long userId,String codeId) {
        this.userId = userId;
        this.codeId = codeId;
    }


    @Override
    public CinRequest createRequest() {
        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 54L));
        msg.addHeader(new CinHeader((byte) 1, userId));
        msg.addHeader(new CinHeader((byte) 6, codeId));

        return msg;
    }


    @Override
    public void onResponseOk(CinResponse response) {
        // The response is re-serialized and re-read, and only its single body is used for the
        // group data.
        CinMessage message = CinMessageReader.parse(response.toBytes());

        // 解析群信息
        QRGroup group = new QRGroup();
        group.parseGroupInfoFromQR(message.getBody().getValue());

        onGetGroupQRInfoOK(group);

    }



    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        // These defaults reach the callback when the body is missing, empty or lacks headers 1 and
        // 2.
        long errId = 0L;
        String errMsg = null;

        if (null != response && response.getBody() != null) {
            byte[] body = response.getBody().getValue();
            if (body != null && body.length > 0) {
                CinMessage message = CinMessageReader.parse(body);
                for (CinHeader header : message.getHeaders()) {
                    byte tag = header.getType();
                    switch (tag) {
                        case 1:
                            // UserId也认为是他在群里的错误编码
                            errId = header.getInt64();
                            break;

                        case 2:
                            errMsg = header.getString();
                            break;

                    }
                }

            }
        }

        // The second and third arguments carry the parsed error id and message.
        onGetGroupQRInfoFailed(respCode, errId, errMsg);
    }


    protected abstract void onGetGroupQRInfoOK(QRGroup group);
    protected abstract void onGetGroupQRInfoFailed(byte respCode, long userId, String userName);
}
