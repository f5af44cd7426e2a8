/*
 * AspectJ around closure that, on proceed, calls fetchGroupList_aroundBody14. Slot 0 is the
 * GroupManagerImpl target, slot 1 is unboxed to long, slots 2 and 3 to int, slot 4 is the callback
 * and slot 5 the join point.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GroupManagerImpl$AjcClosure15 extends AroundClosure {

    public GroupManagerImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run arguments are ignored and null is returned.
        GroupManagerImpl.fetchGroupList_aroundBody14((GroupManagerImpl) state[0], Conversions.longValue(state[1]), Conversions.intValue(state[2]), Conversions.intValue(state[3]), (ResultCallback) state[4], (JoinPoint) state[5]);
        return null;
    }
}
