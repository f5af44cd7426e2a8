/*
 * Holds the instance, message, callback and join point array built by sendMsgOnlyWithVerify, and
 * passes it to sendMsgOnlyWithVerifyBody when the login aspect proceeds.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendMsgOnlyWithVerifyClosure extends AroundClosure {

    public SendMsgOnlyWithVerifyClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the constructor's array rather than the run argument; the slot order must match
        // sendMsgOnlyWithVerify's state.
        Object[] state = (Object[]) this.state;
        MsgManagerExtImpl That = (MsgManagerExtImpl) state[0];
        IMessage message = (IMessage) state[1];
        ResultCallback callback = (ResultCallback) state[2];
        JoinPoint jp = (JoinPoint) state[3];
        MsgManagerExtImpl.sendMsgOnlyWithVerifyBody(That, message, callback, jp);
        return null;
    }
}
