/*
 * AspectJ around closure that, on proceed, unpacks its state array, unboxes slot 1 with
 * Conversions.longValue, and calls dissolveGroup_aroundBody10 with the target, that long, the
 * callback and the join point.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupManagerImpl$AjcClosure11 extends AroundClosure {
    public GroupManagerImpl$AjcClosure11(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run arguments are ignored; only the stored state is used.
        GroupManagerImpl.dissolveGroup_aroundBody10((GroupManagerImpl) state[0], Conversions.longValue(state[1]), (ResultCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
