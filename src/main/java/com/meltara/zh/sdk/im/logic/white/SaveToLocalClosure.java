/*
 * Adapts saveToLocal to the login aspect. It holds the instance, message and join point array
 * built there and, when the aspect proceeds, runs saveToLocalBody, returning its Result as the
 * advised call's value.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SaveToLocalClosure extends AroundClosure {

    public SaveToLocalClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        MsgManagerExtImpl That = (MsgManagerExtImpl) state[0];
        IMessage message = (IMessage) state[1];
        JoinPoint jp = (JoinPoint) state[2];
        return MsgManagerExtImpl.saveToLocalBody(That, message, jp);
    }
}
