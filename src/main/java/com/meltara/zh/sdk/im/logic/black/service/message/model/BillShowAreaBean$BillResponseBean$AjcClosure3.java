/*
 * A closure handed to JsonAspect by BillResponseBean.getAction. Its run method ignores its args.
 * It casts state[0] to the nested bean and state[1] to the join point, then returns that bean's
 * raw Action entity.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillShowAreaBean$BillResponseBean$AjcClosure3 extends AroundClosure {
   public BillShowAreaBean$BillResponseBean$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return BillShowAreaBean.BillResponseBean.getAction_aroundBody2((BillShowAreaBean.BillResponseBean)state[0], (JoinPoint)state[1]);
   }
}
