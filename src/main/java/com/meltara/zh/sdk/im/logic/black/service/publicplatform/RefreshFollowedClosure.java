/*
 * Carries the arguments of PublicWorker.refreshFollowedPublicList as around-closure state. When
 * run, it unboxes them and calls refreshFollowedPublicListBody, reading the stored state rather
 * than its args parameter.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RefreshFollowedClosure extends AroundClosure {

    public RefreshFollowedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PublicWorker.refreshFollowedPublicListBody(Conversions.longValue(state[0]), (ResultCallback) state[1], (JoinPoint) state[2]);
        return null;
    }
}
