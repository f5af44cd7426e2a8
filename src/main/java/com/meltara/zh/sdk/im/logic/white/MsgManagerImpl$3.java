/*
 * Callback for withdrawing a message. Each outcome writes one BusinessLog record with subType
 * "04", the message id and the message parameters, and then reaches the caller's callback if one
 * was given.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

class MsgManagerImpl$3 implements ResultCallback<Void> {
    final MsgManagerImpl outer;

    final BusinessLog businessLog;
    final IMessage msg;
    final ResultCallback callback;

    MsgManagerImpl$3(MsgManagerImpl outer, BusinessLog businessLog, IMessage msg, ResultCallback callback) {
        this.outer = outer;
        this.businessLog = businessLog;
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String msg2) {
        // msg is dereferenced on both paths, so a null message throws here before the callback is
        // reached.
        businessLog.eventId(BusinessEvent.MSG).subType("04").target(msg.getId())
                .params(MsgLogUtil.getMessageParams(msg)).result("0").err("撤回消息失败").write();
        // The incoming code and text are discarded, so every failure reaches the caller as 201007
        // with a fixed message.
        if (callback != null) {
            // 撤回错误码
            callback.onFailed(201007, "撤回消息失败");
        }
    }

    @Override
    public void onSuccess(Void result) {
        businessLog.eventId(BusinessEvent.MSG).subType("04").target(msg.getId())
                .params(MsgLogUtil.getMessageParams(msg)).result("1").write();
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

}
