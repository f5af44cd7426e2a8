/*
 * Holds the state array given at construction. When run, it passes the first element as the
 * PushConfigServiceImpl and the second as the JoinPoint to
 * PushConfigServiceImpl.init$_aroundBody0, then returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PushConfigServiceImpl$AjcClosure1 extends AroundClosure {
    public PushConfigServiceImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // state[0] and state[1] must be the service instance and its JoinPoint, in the order the
        // PushConfigServiceImpl constructor builds the array.
        Object[] state = this.state;
        PushConfigServiceImpl.init$_aroundBody0((PushConfigServiceImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
