/*
 * AspectJ around-closure through which ReqMergeAspect reaches the real keepAliveTimeOut body: its
 * state array holds the boxed appState, the callback and the join point, in that order, and run
 * unpacks them into keepAliveTimeOut_aroundBody2.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SystemWorker$AjcClosure3 extends AroundClosure {

    public SystemWorker$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SystemWorker.keepAliveTimeOut_aroundBody2(Conversions.intValue(state[0]), (ResultCallback)state[1], (JoinPoint)state[2]);
        return null;
    }
}
