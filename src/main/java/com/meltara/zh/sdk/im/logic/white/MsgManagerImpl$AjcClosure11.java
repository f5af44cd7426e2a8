/*
 * AspectJ around-closure whose run reads the constructor's state array in the order manager,
 * message, callback and join point, and calls undoMsg_aroundBody10.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure11 extends AroundClosure {
    public MsgManagerImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body returns no value, so run always returns null. The element order in state must
        // match these casts, or a ClassCastException follows.
        MsgManagerImpl.undoMsg_aroundBody10(
                (MsgManagerImpl) state[0],
                (IMessage) state[1],
                (ResultCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
