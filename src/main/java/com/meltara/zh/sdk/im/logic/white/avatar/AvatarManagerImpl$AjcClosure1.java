/*
 * Lets AspectJ around advice run the AvatarManagerImpl constructor body: run unpacks the instance
 * and its join point from state and calls initBody.
 */
package com.meltara.zh.sdk.im.logic.white.avatar;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AvatarManagerImpl$AjcClosure1 extends AroundClosure {
    public AvatarManagerImpl$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        AvatarManagerImpl.initBody((AvatarManagerImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
