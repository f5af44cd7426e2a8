/*
 * AspectJ around-closure that unpacks manager, a String, a boxed long and the join point from
 * state, and returns the result of setVoiceListen_aroundBody16.
 */
package com.meltara.zh.sdk.im.logic.white;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MsgManagerImpl$AjcClosure17 extends AroundClosure {
    public MsgManagerImpl$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.longValue turns the boxed state[2] back into the primitive long that the
        // body takes.
        return MsgManagerImpl.setVoiceListen_aroundBody16(
                (MsgManagerImpl) state[0],
                (String) state[1],
                Conversions.longValue(state[2]),
                (JoinPoint) state[3]);
    }
}
