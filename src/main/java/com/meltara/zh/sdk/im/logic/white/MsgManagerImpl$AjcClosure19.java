/*
 * AspectJ around-closure that reads manager, message, a boxed long and the join point from state,
 * and returns what setCustomHeight_aroundBody18 returns.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.model.IMessage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MsgManagerImpl$AjcClosure19 extends AroundClosure {
    public MsgManagerImpl$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // state[2] is stored as an Object, so Conversions.longValue unboxes it before the call.
        // The index order must stay manager, message, number, join point.
        return MsgManagerImpl.setCustomHeight_aroundBody18(
                (MsgManagerImpl) state[0],
                (IMessage) state[1],
                Conversions.longValue(state[2]),
                (JoinPoint) state[3]);
    }
}
