/*
 * AspectJ around-closure that unpacks manager, message, callback and join point from state, and
 * calls sendMsgWithVerify_aroundBody8.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure9 extends AroundClosure {
    public MsgManagerImpl$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // run returns null because the body has no return value, and the send result comes back
        // only through the callback at state[2].
        MsgManagerImpl.sendMsgWithVerify_aroundBody8(
                (MsgManagerImpl) state[0],
                (IMessage) state[1],
                (ResultCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
