/*
 * Holds the instance, messages, callback and join point array that sendMessageSyn builds, and runs
 * sendMessageSynBody with those values when the login aspect proceeds.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SendMessageSynClosure extends AroundClosure {

    public SendMessageSynClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        MsgManagerExtImpl That = (MsgManagerExtImpl) state[0];
        List messages = (List) state[1];
        ResultCallback callback = (ResultCallback) state[2];
        JoinPoint jp = (JoinPoint) state[3];
        // Returns null because the body is void and reports only through the callback.
        MsgManagerExtImpl.sendMessageSynBody(That, messages, callback, jp);
        return null;
    }
}
