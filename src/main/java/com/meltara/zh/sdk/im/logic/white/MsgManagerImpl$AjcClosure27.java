/*
 * AspectJ around-closure that passes manager, a raw List, a callback and the join point from state
 * to uploadReadMsg_aroundBody26.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MsgManagerImpl$AjcClosure27 extends AroundClosure {
    public MsgManagerImpl$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Like AjcClosure25 but bound to a different body. run yields null, and results travel
        // only through the callback.
        MsgManagerImpl.uploadReadMsg_aroundBody26(
                (MsgManagerImpl) state[0],
                (List) state[1],
                (ResultCallback) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
