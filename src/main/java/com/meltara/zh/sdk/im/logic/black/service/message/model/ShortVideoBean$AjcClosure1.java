/*
 * An AroundClosure whose run takes the ShortVideoBean and the JoinPoint stored at indexes 0 and 1
 * of its state array and returns the bean's id through getIdBody.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ShortVideoBean$AjcClosure1 extends AroundClosure {
    public ShortVideoBean$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        ShortVideoBean object = (ShortVideoBean) state[0];
        JoinPoint thisJoinPoint = (JoinPoint) state[1];
        return ShortVideoBean.getIdBody(object, thisJoinPoint);
    }
}
