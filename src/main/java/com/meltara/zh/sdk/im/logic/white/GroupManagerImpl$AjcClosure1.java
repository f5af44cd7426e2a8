/*
 * AspectJ around closure; when the advice proceeds, it calls GroupManagerImpl.init$_aroundBody0
 * with the target and join point from its state array, returning null.
 */
package com.meltara.zh.sdk.im.logic.white;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GroupManagerImpl$AjcClosure1 extends AroundClosure {
    public GroupManagerImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GroupManagerImpl.init$_aroundBody0((GroupManagerImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
