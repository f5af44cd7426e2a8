/*
 * An AroundClosure whose run takes the ShortVideoBean and the JoinPoint stored at indexes 0 and 1
 * of its state array and returns the bean's duration from getDurationBody. Conversions.longObject
 * boxes that duration into a Long, because run must return an Object.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ShortVideoBean$AjcClosure9 extends AroundClosure {
    public ShortVideoBean$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ShortVideoBean object = (ShortVideoBean) state[0];
        JoinPoint thisJoinPoint = (JoinPoint) state[1];
        return Conversions.longObject(ShortVideoBean.getDurationBody(object, thisJoinPoint));
    }
}
