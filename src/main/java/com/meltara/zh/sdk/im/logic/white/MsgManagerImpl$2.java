/*
 * Callback that logs the outcome of a message operation to ZhLog and to the held BusinessLog, and
 * then informs the caller's callback if there is one. Unlike MsgManagerImpl$1, it groups code
 * 201050 with 201108 for logging and reports 201050 to the caller as its own code. It also passes
 * on the incoming failure text rather than a fixed one.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

class MsgManagerImpl$2 implements ResultCallback<Void> {
    final MsgManagerImpl outer;

    final IMessage msg;
    final BusinessLog businessLog;
    final ResultCallback callback;

    MsgManagerImpl$2(MsgManagerImpl outer, IMessage msg, BusinessLog businessLog, ResultCallback callback) {
        this.outer = outer;
        this.msg = msg;
        this.businessLog = businessLog;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String msg2) {
        // 将失败码映射为日志中的错误类型
        String errorCode = "4"; // 默认值
        // Example: 201050 or 201108 gives "3", 201109 gives "1", 201110 gives "2", and anything
        // else gives "4", so 201050 is logged as "0|3".
        if (code == 201108 || code == 201050) {
            errorCode = "3";
        } else if (code == 201109) {
            errorCode = "1";
        } else if (code == 201110) {
            errorCode = "2";
        }
        ZhLog.business(
                ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03").target(msg.getId())
                        .param(MsgLogUtil.getMessageParams(msg))
                        .result("0|" + errorCode));
        businessLog.eventId(BusinessEvent.MSG).subType("02").target(msg.getId()).result("0").err(errorCode)
                .write();

        // Logging happens first, so both records exist even when the callback is null.
        if (callback != null) {
            // 201050 单独映射为 201102，其余失败映射为 201103
            if (code == 201050) {
                callback.onFailed(201102, msg2);
            } else {
                // The original code is replaced, but msg2 reaches the caller unchanged.
                callback.onFailed(201103, msg2);
            }

        }

    }

    @Override
    public void onSuccess(Void result) {
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03").target(msg.getId())
                .param(MsgLogUtil.getMessageParams(msg))
                .result("1"));
        // No err value or params are set on this success record.
        businessLog.eventId(BusinessEvent.MSG).subType("02").target(msg.getId()).result("1").write();

        if (callback != null) {
            callback.onSuccess(null);
        }

    }

}
