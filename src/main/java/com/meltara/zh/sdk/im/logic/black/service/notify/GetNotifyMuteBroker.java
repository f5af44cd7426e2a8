/*
 * Asks the server for a user's notification mute state over the Cin channel and turns the reply
 * into a boolean. createRequest sends function code 161, the user id and header 0x08, and
 * onResponseOk reads the same header id back from the reply. A reply value of 1 means push is on
 * (not muted) and 2 means muted. Any other value is logged and reported as failure. Subclasses get
 * the outcome through the two abstract hooks, and a non-OK response always goes to the failure
 * hook.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 获取消息静音状态
 */
public abstract class GetNotifyMuteBroker extends ZHBroker {
    /**
     * 信道功能码: 获取消息静音状态
     */
    private static final int NOTIFY_MUTE_GET = 161;
    /**
     * 消息静音
     */
    private static final int NOTIFY_MUTE = 0x02;
    /**
     * 消息推送
     */
    private static final int NOTIFY_REMIND = 0x01;
    /**
     * 头域ID: 操作状态。
     * 1 开启消息推送 2 开启消息静音
     */
    private static final int NOTIFY_MUTE_SET_TYPE = 0x08;

    /**
     * Called with false when the reply carries 1 and with true when it carries 2.
     */
    protected abstract void onGetNotifyMuteOK(boolean isMute);

    /**
     * Called on a non-OK response, or when an OK reply holds a state value other than 1 or 2.
     */
    protected abstract void onGetNotifyMuteNotOK();

    private long mUserId;

    public GetNotifyMuteBroker(long userId) {
        mUserId = userId;
    }
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 1);

        // Header 13 selects the operation by function code, and header 10 names header id 0x08 as
        // the one the reply should fill.
        request.addHeader(new CinHeader((byte) 13, (long) NOTIFY_MUTE_GET));
        request.addHeader(new CinHeader((byte) 1, mUserId));
        // 头域：操作类型
        request.addHeader(new CinHeader((byte) 10, (long) NOTIFY_MUTE_SET_TYPE));

        return request;
    }
    @Override
    public void onResponseOk(CinResponse response) {
        // The reply reuses header id 0x08 for the state; for example, a value of 2 leads to
        // onGetNotifyMuteOK(true).
        long state_mute = response.getLong((byte) NOTIFY_MUTE_SET_TYPE);
        if (state_mute == NOTIFY_REMIND) {
            onGetNotifyMuteOK(false);
        } else if (state_mute == NOTIFY_MUTE) {
            onGetNotifyMuteOK(true);
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_EXT_INTERFACE)
                    .content("获取远程推送状态成功，但返回了一个没有定义的接口值state_mute=" + state_mute));
            onGetNotifyMuteNotOK();
        }
    }
    @Override
    public void onRespNotOk(byte errorCode, CinResponse response) {
        onGetNotifyMuteNotOK();
    }
}
