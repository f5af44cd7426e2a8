/*
 * Authorizes a PC web login from the phone by sending the decoded QR message as the body of a
 * method-91 request. It then reports whether the PC is online and when it was last online, or a
 * failure text.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.utils.lang.QRCodeUtil;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.system.model.PCResponse;

public abstract class WebIMBroker extends ZHBroker {

    private static final byte EVENT_WEB_IM_ACCREDIT = 1;
    private long userId;
    private String qrContent;

    public WebIMBroker(long userId, String qrContent) {
        this.userId = userId;
        this.qrContent = qrContent;
    }

    /**
     * 请求方法， 请求此链接后会调用onResponseOk方法
     * userId:对应的用户的id
     */
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 91);
        request.addHeader(new CinHeader((byte) 13, EVENT_WEB_IM_ACCREDIT));
        request.addHeader(new CinHeader((byte) 1, userId));
        // The user id is sent twice, under header 1 and under header 3.
        request.addHeader(new CinHeader((byte) 3, userId));
        CinMessage codeMsg = QRCodeUtil.getMsgFromCode(qrContent);
        // When the QR content does not decode, the request goes out with its headers only and no
        // body.
        if (codeMsg != null)
            request.addBody(codeMsg.toBytes());
        return request;
    }

    /**
     * 回执成功
     */
    @Override
    public void onResponseOk(CinResponse response) {
        PCResponse pcResponse = new PCResponse();
        // The PC counts as online only when header 10 equals 2, and headers 10 and 11 are both
        // read without defaults.
        pcResponse.isPcOnline = response.getHeader((byte) 10).getInt64() == 2;
        pcResponse.pcLastOnlineTime = response.getHeader((byte) 11).getInt64();
        onWebAuthOk(pcResponse);
    }

    /**
     * 失败回执
     */
    @Override
    public void onRespNotOk(byte errCode, CinResponse response) {
        // Gives an empty text when there is no response or no body, so onWebAuthFailed never
        // receives null.
        String msg = "";
        if (null != response && null != response.getBody()) {
            msg = response.getBody().toString();
        }
        onWebAuthFailed(msg);
    }

    /**
     * 手机授权PC网页版登录成功后返回
     *
     * @param pcResponse pc端登录信息
     */
    public abstract void onWebAuthOk(PCResponse pcResponse);


    /**
     * 手机授权PC网页版扫码登录失败
     *
     * @param failMsg 失败信息
     */
    public abstract void onWebAuthFailed(String failMsg);
}
