/*
 * AspectJ around-closure that casts state to manager, callback and join point, and calls
 * getExternalMessages_aroundBody30.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure31 extends AroundClosure {
    public MsgManagerImpl$AjcClosure31(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body returns no value, so run returns null, and results come back through the
        // callback.
        MsgManagerImpl.getExternalMessages_aroundBody30(
                (MsgManagerImpl) state[0],
                (ResultCallback) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
