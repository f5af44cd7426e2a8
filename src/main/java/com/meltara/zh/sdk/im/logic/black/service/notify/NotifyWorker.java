/*
 * Static entry points for setting and reading a user's notification mute state. Each wraps the
 * caller's callback in the matching broker and hands it to SystemService, so results arrive
 * asynchronously through the callback rather than as return values.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public class NotifyWorker {

    /*
     * 消息静音设置句柄
     */
    public static void setNotifyMute(long userId, boolean isMute, ResultCallback<Boolean> callback) {
        sendRequest(new SetNotifyMuteReq(userId, isMute, callback));
    }
    /*
     * 获取消息静音状态句柄
     */
    public static void getNotifyMuteState(long userId, ResultCallback<Boolean> callback) {
        sendRequest(new GetNotifyMuteStateReq(userId, callback));
    }

    /**
     * Looks up SystemService through ZHClientBlack on every call; the broker itself builds the
     * request and turns the response into callback calls.
     */
    private static void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
