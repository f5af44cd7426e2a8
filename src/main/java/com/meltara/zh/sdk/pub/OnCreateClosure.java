/*
 * Carries the arguments captured by ZpubComponent.onCreate into an around advice. When the advice
 * proceeds, run ignores its own args and unpacks the stored state in the order component, context,
 * config, listener, join point, then calls onCreateAroundBody and returns null because that body
 * is void.
 */
package com.meltara.zh.sdk.pub;

import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class OnCreateClosure extends AroundClosure {
    public OnCreateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        ZpubComponent.onCreateAroundBody( (ZpubComponent) state[0],(Context) state[1],(ZHConfig) state[2],(ZHInitListener) state[3],(JoinPoint) state[4]);
        return null;
    }
}
