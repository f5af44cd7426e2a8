/*
 * Callback for a message operation that yields no value. On completion it writes two business log
 * records, one through ZhLog and one through the held BusinessLog, and then passes the outcome to
 * the caller's callback if one was given. Before logging, the failure code is reduced to an error
 * type. The caller then always gets the single code 201103.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

class MsgManagerImpl$1 implements ResultCallback<Void> {
    final MsgManagerImpl outer;

    final IMessage msg;
    final BusinessLog businessLog;
    final ResultCallback callback;

    MsgManagerImpl$1(MsgManagerImpl outer, IMessage msg, BusinessLog businessLog, ResultCallback callback) {
        this.outer = outer;
        this.msg = msg;
        this.businessLog = businessLog;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String msg2) {
        // 将失败码映射为日志中的错误类型
        String errorCode = "4"; // 默认值
        // Example: 201108 gives "3", 201109 gives "1", 201110 gives "2", and any other code keeps
        // the default "4".
        if (code == 201108) {
            errorCode = "3";
        } else if (code == 201109) {
            errorCode = "1";
        } else if (code == 201110) {
            errorCode = "2";
        }
        // The ZhLog result packs the flag and the error type as "0|" plus the type, so code 201109
        // is logged as "0|1".
        ZhLog.business(
                ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg))
                        .result("0|" + errorCode));
        businessLog.eventId(BusinessEvent.MSG).subType("02").target(msg.getId()).result("0").err(errorCode)
                .write();

        // Both records are written before this check, so a failure is logged even when no callback
        // was passed.
        if (callback != null) {
            // 所有失败都回调统一的发送失败码
            callback.onFailed(201103, "发送消息失败");
        }

    }

    @Override
    public void onSuccess(Void result) {
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03").target(msg.getId())
                .param(MsgLogUtil.getMessageParams(msg))
                .result("1"));
        // The params are set to an empty string here, while the ZhLog record still carries the
        // message parameters.
        businessLog.eventId(BusinessEvent.MSG).subType("02").target(msg.getId()).params("").result("1").write();

        if (callback != null) {
            callback.onSuccess(null);
        }

    }

}
