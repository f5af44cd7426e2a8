/*
 * AspectJ around-closure for the no-argument NotifyServiceImpl constructor: run unpacks the
 * instance and join point from its state array and executes initServiceBody.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NotifyServiceImpl$InitServiceClosure extends AroundClosure {
    public NotifyServiceImpl$InitServiceClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        NotifyServiceImpl.initServiceBody((NotifyServiceImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
