/*
 * Unpacks a saved PublicManagerImpl call so around advice can proceed into
 * searchPublic_aroundBody2, passing the stored arguments in order.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublicManagerImpl$AjcClosure3 extends AroundClosure {

    public PublicManagerImpl$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run argument is ignored; the call reads this.state, which must hold six slots in
        // order: the target, a String, two boxed ints, a callback and the join point.
        PublicManagerImpl.searchPublic_aroundBody2((PublicManagerImpl) state[0], (String) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (ResultCallback) state[4], (JoinPoint) state[5]);
        // Always returns null.
        return null;
    }
}
