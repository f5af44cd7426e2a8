/*
 * AspectJ around-closure for the two-argument constructor: run unpacks the instance, Context,
 * NotificationConfig and join point from state in that order, executes initServiceWithConfigBody
 * and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import android.content.Context;

import com.meltara.zh.sdk.frame.NotificationConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class NotifyServiceImpl$InitServiceWithConfigClosure extends AroundClosure {
    public NotifyServiceImpl$InitServiceWithConfigClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        NotifyServiceImpl.initServiceWithConfigBody((NotifyServiceImpl) state[0], (Context) state[1], (NotificationConfig) state[2], (JoinPoint) state[3]);
        return null;
    }
}
