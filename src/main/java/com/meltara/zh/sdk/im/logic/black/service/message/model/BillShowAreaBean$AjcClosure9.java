/*
 * A closure handed to JsonAspect by getHyperlinks. Its run method takes the bean and join point
 * from its stored state, not from args. It returns Hyperlinks with missing colors filled in.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillShowAreaBean$AjcClosure9 extends AroundClosure {
   public BillShowAreaBean$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return BillShowAreaBean.getHyperlinks_aroundBody8((BillShowAreaBean)state[0], (JoinPoint)state[1]);
   }
}
