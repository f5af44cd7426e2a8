/*
 * Send request that, once the server answers, writes the final status of the stored message
 * through ChatMsgService and then reports to the caller's callback. Success marks the message
 * SUCCESS with the server sequence number. Failure marks it FAILED with sequence 0 and maps the
 * failure type and error code to a callback error code.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.SystemClock;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.system.SystemServiceImpl;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.SendMsgBroker;

class SendMsgReq extends SendMsgBroker {
    private ResultCallback<Void> callback;

    SendMsgReq(Msg msg, ResultCallback<Void> callback) {
        super(msg);
        this.callback = callback;
    }

    @Override
    public void onSendOk(long serverTime, long serverSeq) {
        // Records the first positive server time together with the device's elapsed realtime;
        // while openingServerTime stays positive, later sends leave the pair unchanged.
        if(SystemServiceImpl.openingServerTime<=0 && serverTime>0){
            SystemServiceImpl.openingServerTime = serverTime;
            SystemServiceImpl.openingMachineTime = SystemClock.elapsedRealtime();
        }
        ZHResult result = ZHClientBlack.service(ChatMsgService.class).updateZHMessageStatus(MsgStatus.SUCCESS.getValue(),
                msg.targetId, msg.id, serverSeq);

        if (!result.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(
                    ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                    .content("更新消息状态失败，返回值reCode：" + result.code()
                            + ",status=" + MsgStatus.SUCCESS
                            + ",targetId=" + msg.targetId
                            + ",messageID=" + msg.id
                            + ",serverSeq=" + serverSeq
                            + ",dateTime=" + serverTime));
        }

        // The callback runs after the status update, so a send that succeeded but whose status
        // could not be stored is reported as failure 201046.
        if (result.isSuc()) {
            callback.onSuccess(null);
        } else {
            callback.onFailed(201046, "发送消息成功，更新消息失败");
        }
    }

    @Override
    public void onSendFailed(byte type, byte errCode) {
        // The message is marked FAILED with sequence 0 before the callback runs, and the callback
        // runs whether that update worked or not.
        ZHResult result = ZHClientBlack.service(ChatMsgService.class ).
                updateZHMessageStatus(MsgStatus.FAILED.getValue(), msg.targetId, msg.id, 0L);
        if (!result.isSuc()) {
            ZhLog.error(ZhLog.ErrBuilder.create(
                    ErrorCode.MESSAGE_SUBTYPE_SEND_MSG)
                    .content("更新消息状态失败，返回值reCode：" + result.code()
                            + ",status=" +MsgStatus.FAILED
                            + ",targetId=" + msg.targetId
                            + ",messageID=" + msg.id));
        }

        // 1：服务端返回错误，3：等待响应超时；-127：对方不是好友
        if (type == 1) {
            // errCode matters only for type 1: -127 gives 201050 and any other code gives 201108.
            if (errCode == -127) {
                callback.onFailed(201050, "对方不是您的好友，无法发送消息");
            } else {
                callback.onFailed(201108, "服务端响应NotOk");
            }

        } else if (type == 3) {
            callback.onFailed(201109, "服务端超时未响应");

        } else {
            callback.onFailed(201110, "其他异常导致发送消息失败");
        }

    }
}
