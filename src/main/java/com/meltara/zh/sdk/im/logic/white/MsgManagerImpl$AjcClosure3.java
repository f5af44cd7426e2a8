/*
 * AspectJ around-closure that unpacks manager, IMsgActor, IMsgPayload and the join point from
 * state, and returns what newMsg_aroundBody2 returns.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure3 extends AroundClosure {
    public MsgManagerImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The actor and the payload sit at state[1] and state[2], and swapping them would throw
        // ClassCastException.
        return MsgManagerImpl.newMsg_aroundBody2(
                (MsgManagerImpl) state[0],
                (IMsgActor) state[1],
                (IMsgPayload) state[2],
                (JoinPoint) state[3]);
    }
}
