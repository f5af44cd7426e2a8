/*
 * AspectJ around-closure that casts state[0], state[1] and state[2] to the manager, the message
 * and the join point, and returns the result of deleteMsg_aroundBody12 as it is.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure13 extends AroundClosure {
    public MsgManagerImpl$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is not used, and all inputs come from the stored state.
        Object[] state = this.state;
        return MsgManagerImpl.deleteMsg_aroundBody12(
                (MsgManagerImpl) state[0],
                (IMessage) state[1],
                (JoinPoint) state[2]);
    }
}
