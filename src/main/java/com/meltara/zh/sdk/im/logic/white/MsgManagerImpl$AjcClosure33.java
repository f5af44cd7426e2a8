/*
 * AspectJ around-closure that unpacks manager, MsgQueryParam and join point from state, and
 * returns what checkOverdueUnreadMsg_aroundBody32 returns.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.MsgQueryParam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure33 extends AroundClosure {
    public MsgManagerImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Only the stored state is read, and the args passed to run play no part.
        Object[] state = this.state;
        return MsgManagerImpl.checkOverdueUnreadMsg_aroundBody32(
                (MsgManagerImpl) state[0],
                (MsgQueryParam) state[1],
                (JoinPoint) state[2]);
    }
}
