/*
 * AspectJ around-closure that, when the aspect proceeds, takes the SettingServiceImpl instance and
 * join point stored as its state and passes them to SettingServiceImpl.doInit.
 */
package com.meltara.zh.sdk.im.logic.black.service.setting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 处理闭包
 */

public class InitServiceClosure extends AroundClosure {

    public InitServiceClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        SettingServiceImpl.doInit((SettingServiceImpl) state[0], (JoinPoint) state[1]);
        return null;
    }
}
