/*
 * Sends a user's chosen notification mute state to the server over the Cin channel. The request
 * carries function code 0xA0, the user id in header 1, and header 0x08 set to 2 for mute or 1 for
 * push. The response body is not read: an OK reply passes the requested state to onNotifySetOK,
 * and any other reply goes to onNotifySetNotOK.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 消息静音设置
 */
@SuppressWarnings("WeakerAccess")
public abstract class SetNotifyMuteBroker extends ZHBroker {
    /**
     * 信道功能码: 消息静音设置
     */
    private static final int NOTIFY_MUTE_SET = 0xA0;
    /**
     * 消息静音
     */
    private static final long NOTIFY_MUTE = 0x02L;
    /**
     * 消息推送
     */
    private static final long NOTIFY_REMIND = 0x01L;
    /**
     * 头域ID: 操作类型。
     * 1 开启消息推送 2 开启消息静音
     */
    private static final Byte NOTIFY_MUTE_SET_TYPE = 0x08;


    private long mUserId;
    /**
     * Set once in the constructor; both the request header and the success hook read it.
     */
    private boolean mMuteState;

    SetNotifyMuteBroker(long userId, boolean isMute) {
        this.mUserId = userId;
        this.mMuteState = isMute;
    }
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 1);
        request.addHeader(new CinHeader((byte) 13, (long) NOTIFY_MUTE_SET));
        // 用户userId
        request.addHeader(new CinHeader((byte) 1, mUserId));

        // NOTIFY_MUTE_SET_TYPE is a Byte, unboxed here; for example, mMuteState true writes 2 into
        // header 0x08 and false writes 1.
        request.addHeader(new CinHeader(NOTIFY_MUTE_SET_TYPE.byteValue(), mMuteState ? NOTIFY_MUTE : NOTIFY_REMIND));
        return request;
    }
    @Override
    public void onResponseOk(CinResponse responseCin) {
        // Success reports the state that was requested, not a value read from the reply.
        onNotifySetOK(mMuteState);
    }

    @Override
    public void onRespNotOk(byte errorCode, CinResponse responseCin) {
        onNotifySetNotOK();
    }

    protected abstract void onNotifySetOK(boolean isMute);

    protected abstract void onNotifySetNotOK();
}
