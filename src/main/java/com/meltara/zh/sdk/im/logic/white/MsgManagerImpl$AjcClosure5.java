/*
 * AspectJ around-closure that unpacks manager, IMsgActor, a boxed int and the join point from
 * state, and returns what newMsg_aroundBody4 returns.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.model.IMsgActor;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MsgManagerImpl$AjcClosure5 extends AroundClosure {
    public MsgManagerImpl$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.intValue unboxes state[2] into the int that this overload of the body takes.
        return MsgManagerImpl.newMsg_aroundBody4(
                (MsgManagerImpl) state[0],
                (IMsgActor) state[1],
                Conversions.intValue(state[2]),
                (JoinPoint) state[3]);
    }
}
