/*
 * AspectJ around-advice closure that runs fetchPublicInfo_aroundBody14, unboxing state[1] to a
 * long through Conversions.longValue. The state array must hold the manager, that boxed long, the
 * ResultCallback and the JoinPoint in that order. The run arguments are ignored and null is
 * returned.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublicManagerImpl$AjcClosure15
extends AroundClosure {
    public PublicManagerImpl$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        PublicManagerImpl.fetchPublicInfo_aroundBody14((PublicManagerImpl)state[0], Conversions.longValue(state[1]), (ResultCallback)state[2], (JoinPoint)state[3]);
        return null;
    }
}
