/*
 * Around-advice closure for refreshGroupTotalInfo. It keeps groupId, accountID, callback and the
 * join point in its state array, and when the aspect proceeds it unboxes them and calls
 * refreshGroupTotalInfoImpl.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RefreshGroupTotalInfoClosure extends AroundClosure {
    public RefreshGroupTotalInfoClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        GroupWorker.refreshGroupTotalInfoImpl(Conversions.longValue(state[0]), Conversions.longValue(state[1]), (ResultCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
