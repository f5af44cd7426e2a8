/*
 * Unpacks a saved PublicManagerImpl call so around advice can proceed into follow_aroundBody26,
 * passing the stored arguments in order.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublicManagerImpl$AjcClosure27 extends AroundClosure {

    public PublicManagerImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run argument is ignored; the call reads this.state, which must hold the target, a
        // boxed long, a boxed boolean, a callback and the join point.
        PublicManagerImpl.follow_aroundBody26((PublicManagerImpl) state[0], Conversions.longValue(state[1]), Conversions.booleanValue(state[2]), (ResultCallback) state[3], (JoinPoint) state[4]);
        // Always returns null.
        return null;
    }
}
