/*
 * AspectJ around-closure that unpacks manager, a raw List, a callback and the join point from
 * state, and calls uploadReadMsg_aroundBody24.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure25 extends AroundClosure {
    public MsgManagerImpl$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body has no return value, so run returns null. Any result reaches the caller only
        // through the callback in state[2].
        MsgManagerImpl.uploadReadMsg_aroundBody24(
                (MsgManagerImpl) state[0],
                (List) state[1],
                (ResultCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
