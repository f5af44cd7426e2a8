/*
 * Exposes command-message operations: building a command message from text, storing a call-history
 * message, sending a command message, and subscribing to online and offline command-message
 * arrivals. Storing and sending hand off to the CmdMsgService obtained from ZHClientWhite, casting
 * the IMessage argument to ZHMessage, so any other implementation fails with ClassCastException.
 * Sending wraps the caller's callback so that a business log entry is written on both outcomes
 * before the result is relayed. The two nested observation classes take CmdMsg or
 * OfflineCmdMsgReceiveEvent objects delivered through GodsEye and forward each one to their
 * subscribers with notify.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.message.CmdMsgManager;
import com.meltara.zh.sdk.im.api.message.ICmdMsg;
import com.meltara.zh.sdk.im.api.message.IOfflineCmdMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.CmdMsgService;
import com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg;
import com.meltara.zh.sdk.im.logic.black.service.message.OfflineCmdMsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@ZHManager
class CmdMsgManagerImpl implements CmdMsgManager {

    @Observer("ReceiveCommandMsgObv")
    static class ReceiveCommandMsgObv extends BaseObservation<ICmdMsg> {
        ReceiveCommandMsgObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onMsgReceive(CmdMsg cmdMsg) {
            // Relays the received CmdMsg unchanged to this observation's subscribers.
            notify(cmdMsg);
        }
    }

    @Observer("ReceiveOfflineCommandMsgObv")
    static class ReceiveOfflineCommandMsgObv extends BaseObservation<IOfflineCmdMsgReceiveEvent> {
        ReceiveOfflineCommandMsgObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onOfflineCmdMsgReceive(OfflineCmdMsgReceiveEvent event) {
            // Relays the offline event unchanged to this observation's subscribers.
            notify(event);
        }
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Integer> insertCallHistoryMsg(IMessage message) {
        // Returns the service's Result as is, with no logging or mapping here.
        return ZHClientWhite.service(CmdMsgService.class).insertOrUpdateCallHistoryMsg((ZHMessage) message);
    }

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void sendCommandMsg(final IMessage message, final ResultCallback<Void> callback) {
        // The anonymous callback captures message and callback, which is why both parameters are
        // final.
        ZHClientWhite.service(CmdMsgService.class).sendCmdMsg((ZHMessage) message, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                // Map the service error code to the business log failure reason
                String error = "4";
                // Any code other than these three leaves the reason at "4". For example, 201109
                // produces the logged result "0|1".
                if (code == 201108) {
                    error = "3";
                } else if (code == 201109) {
                    error = "1";
                } else if (code == 201110) {
                    error = "2";
                }
                ZhLog.business(ZhLog.BizBuilder
                        .create(BusinessEvent.MESSAGE)
                        .subType("03")
                        .target(message.getId())
                        .param(MsgLogUtil.getMessageParams(message))
                        .result("0|" + error));

                // The caller's callback may be null. Failures always reach it with the fixed code
                // 201103, so the service's own code and message are not passed on.
                if (callback != null) {
                    callback.onFailed(201103, "\u53d1\u9001\u6d88\u606f\u5931\u8d25");
                }
            }

            @Override
            public void onSuccess(Void data) {
                // Uses the same event, subtype, target and params as the failure path and differs
                // only in the result field, so both outcomes line up by message id.
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE)
                        .subType("03")
                        .target(message.getId())
                        .param(MsgLogUtil.getMessageParams(message))
                        .result("1"));

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    @Override
    public ICmdMsg createCmdMsg(String msgContent) {
        CmdMsg cmdMsg = new CmdMsg();
        // Only the text content is set, and no other field of the new message is filled in here.
        cmdMsg.setStrContent(msgContent);
        return cmdMsg;
    }

    @Override
    public Observation<ICmdMsg> observeReceiveCommandMsg() {
        // Each call builds a new observation around a new GodsEye watch focused on CmdMsg objects.
        return new ReceiveCommandMsgObv(GodsEye.global().watch(GodsEye.focusOn(CmdMsg.class)).assignTo(null));
    }

    @Override
    public Observation<IOfflineCmdMsgReceiveEvent> observeOfflineCommandMsg() {
        // Same pattern as the online observer, but the watch is focused on
        // OfflineCmdMsgReceiveEvent objects.
        return new ReceiveOfflineCommandMsgObv(GodsEye.global().watch(GodsEye.focusOn
                (OfflineCmdMsgReceiveEvent.class)).assignTo(null));
    }
}
