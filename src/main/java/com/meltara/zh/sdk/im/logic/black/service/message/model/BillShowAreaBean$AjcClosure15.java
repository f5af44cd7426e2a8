/*
 * A closure handed to JsonAspect by getBanner. Its run method takes the bean and join point from
 * its stored state, not from args. It returns the Banner list unchanged.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillShowAreaBean$AjcClosure15 extends AroundClosure {
   public BillShowAreaBean$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return BillShowAreaBean.getBanner_aroundBody14((BillShowAreaBean)state[0], (JoinPoint)state[1]);
   }
}
