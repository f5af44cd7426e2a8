/*
 * AspectJ around-closure whose run casts state[0] to the manager and state[1] to the join point,
 * calls init$_aroundBody0, and returns null.
 */
package com.meltara.zh.sdk.im.logic.white;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure1 extends AroundClosure {
    public MsgManagerImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is ignored, and only the state given to the constructor is read.
        Object[] state = this.state;
        MsgManagerImpl.init$_aroundBody0(
                (MsgManagerImpl) state[0],
                (JoinPoint) state[1]);
        return null;
    }
}
