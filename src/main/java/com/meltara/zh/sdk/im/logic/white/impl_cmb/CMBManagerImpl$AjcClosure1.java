/*
 * Carries the arguments of one getLocalPublicInfo call through the LoginAuth around advice; run
 * unpacks them and runs the method body.
 */
package com.meltara.zh.sdk.im.logic.white.impl_cmb;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CMBManagerImpl$AjcClosure1 extends AroundClosure {
    public CMBManagerImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The indices follow the state array built in getLocalPublicInfo: instance, boxed
        // targetId, join point.
        return CMBManagerImpl.getLocalPublicInfo_aroundBody0((CMBManagerImpl)state[0], Conversions.longValue(state[1]), (JoinPoint)state[2]);
    }
}
