/*
 * AspectJ around-advice closure that, when run, calls init$_aroundBody0 with the manager and join
 * point held at indices 0 and 1 of its state array. It ignores the run arguments and returns null.
 */
package com.meltara.zh.sdk.im.logic.white;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicManagerImpl$AjcClosure1
extends AroundClosure {
    public PublicManagerImpl$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        PublicManagerImpl.init$_aroundBody0((PublicManagerImpl)state[0], (JoinPoint)state[1]);
        return null;
    }
}
