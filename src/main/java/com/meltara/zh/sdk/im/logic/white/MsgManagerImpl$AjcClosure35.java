/*
 * AspectJ around-closure that unpacks manager, a boxed long, a boxed int, a callback and the join
 * point from state, and calls uploadUnread_aroundBody34.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MsgManagerImpl$AjcClosure35 extends AroundClosure {
    public MsgManagerImpl$AjcClosure35(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.longValue and Conversions.intValue restore the primitive types. run returns
        // null because the body has no result.
        MsgManagerImpl.uploadUnread_aroundBody34(
                (MsgManagerImpl) state[0],
                Conversions.longValue(state[1]),
                Conversions.intValue(state[2]),
                (ResultCallback) state[3],
                (JoinPoint) state[4]);
        return null;
    }
}
