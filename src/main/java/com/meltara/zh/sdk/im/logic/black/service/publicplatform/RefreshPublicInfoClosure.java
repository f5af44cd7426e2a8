/*
 * Holds the packed arguments of PublicWorker.refreshPublicInfo. When run, it unboxes usrId and
 * publicId from slots 0 and 1, takes the callback and JoinPoint from slots 2 and 3, and calls
 * refreshPublicInfoBody, returning null.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RefreshPublicInfoClosure extends AroundClosure {

    public RefreshPublicInfoClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PublicWorker.refreshPublicInfoBody(Conversions.longValue(state[0]), Conversions.longValue(state[1]), (ResultCallback) state[2], (JoinPoint) state[3]);
        return null;
    }
}
