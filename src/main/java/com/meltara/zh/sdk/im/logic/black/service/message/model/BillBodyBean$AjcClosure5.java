/*
 * A closure for around-advice that, when run, returns the nested content object of a BillBodyBean.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillBodyBean$AjcClosure5 extends AroundClosure {
    public BillBodyBean$AjcClosure5(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        // Reads [bean, joinPoint] from the array stored at construction. The state parameter
        // passed to run is unused.
        Object[] state_ = this.state;
        BillBodyBean bean;
        JoinPoint point;
        bean = (BillBodyBean)state_[0];
        point = (JoinPoint)state_[1];
        return BillBodyBean.getContentBody(bean, point);
    }
}
