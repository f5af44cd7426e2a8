/*
 * Confirms a scanned QR authorization. The request is the message decoded from the QR content,
 * with the user id and name added. The outcome goes to onScanAuthOk, or to onScanAuthFailed with
 * the body text or an empty string.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.utils.lang.QRCodeUtil;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class ScanAuthBroker extends ZHBroker {
    private long userId;
    private String qrContent;
    private String name;

    public ScanAuthBroker(long userId, String name, String qrContent) {
        this.userId = userId;
        this.name = name;
        this.qrContent = qrContent;

    }

    /**
     * 请求方法， 请求此链接后会调用onResponseOk方法
     */
    @Override
    public CinRequest createRequest() {
        // The decoded message must be a CinRequest, or the cast throws ClassCastException. Because
        // the headers are added to that decoded request, its method and event come from the QR
        // content itself.
        CinRequest codeRequest = (CinRequest) QRCodeUtil.getMsgFromCode(qrContent);
        codeRequest.addHeader(new CinHeader((byte) 1, userId));
        codeRequest.addHeader(new CinHeader((byte) 23, name));
        return codeRequest;
    }

    /**
     * 回执成功
     */
    @Override
    public void onResponseOk(CinResponse response) {
        onScanAuthOk();
    }

    /**
     * 失败回执
     */
    @Override
    public void onRespNotOk(byte errCode, CinResponse response) {
        String msg = "";
        if (null != response && null != response.getBody()) {
            msg = response.getBody().toString();
        }
        onScanAuthFailed(msg);
    }

    /**
     * 扫码授权成功
     */
    public abstract void onScanAuthOk();

    /**
     * 扫码授权失败
     */
    public abstract void onScanAuthFailed(String errMsg);
}
