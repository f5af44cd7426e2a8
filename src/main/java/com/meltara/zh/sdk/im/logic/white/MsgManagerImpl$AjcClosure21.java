/*
 * AspectJ around-closure that unpacks manager, a String, a boxed long and the join point from
 * state, and returns the result of getMsg_aroundBody20.
 */
package com.meltara.zh.sdk.im.logic.white;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MsgManagerImpl$AjcClosure21 extends AroundClosure {
    public MsgManagerImpl$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.longValue unboxes state[2], while the other elements are plain casts.
        return MsgManagerImpl.getMsg_aroundBody20(
                (MsgManagerImpl) state[0],
                (String) state[1],
                Conversions.longValue(state[2]),
                (JoinPoint) state[3]);
    }
}
