/*
 * A closure handed to JsonAspect by getFuncButton. Its run method takes the bean and join point
 * from its stored state. It returns the button list with empty texts filled by a default label.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillShowAreaBean$AjcClosure13 extends AroundClosure {
   public BillShowAreaBean$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return BillShowAreaBean.getFuncButton_aroundBody12((BillShowAreaBean)state[0], (JoinPoint)state[1]);
   }
}
