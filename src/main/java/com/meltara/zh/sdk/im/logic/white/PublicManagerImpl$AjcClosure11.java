/*
 * AspectJ around-advice closure that runs refreshFollowedPublicList_aroundBody10 from its state
 * array. The array must hold the manager, the ResultCallback and the JoinPoint at indices 0 to 2.
 * The run arguments are ignored and null is returned.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicManagerImpl$AjcClosure11
extends AroundClosure {
    public PublicManagerImpl$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        PublicManagerImpl.refreshFollowedPublicList_aroundBody10((PublicManagerImpl)state[0], (ResultCallback)state[1], (JoinPoint)state[2]);
        return null;
    }
}
