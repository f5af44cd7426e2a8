/*
 * AspectJ around-closure that casts state to manager, message, callback and join point, and calls
 * sendMsg_aroundBody6.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure7 extends AroundClosure {
    public MsgManagerImpl$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body yields no value, so run always returns null. The outcome reaches the caller
        // only through the callback in state[2].
        MsgManagerImpl.sendMsg_aroundBody6(
                (MsgManagerImpl) state[0],
                (IMessage) state[1],
                (ResultCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
