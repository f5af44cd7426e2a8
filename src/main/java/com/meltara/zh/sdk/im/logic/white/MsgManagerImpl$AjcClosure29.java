/*
 * AspectJ around-closure that casts state to manager, SimpleQueryParam and join point, and returns
 * what getMessages_aroundBody28 returns.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.im.api.message.SimpleQueryParam;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure29 extends AroundClosure {
    public MsgManagerImpl$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is unused, and all three inputs are taken from the stored state.
        Object[] state = this.state;
        return MsgManagerImpl.getMessages_aroundBody28(
                (MsgManagerImpl) state[0],
                (SimpleQueryParam) state[1],
                (JoinPoint) state[2]);
    }
}
