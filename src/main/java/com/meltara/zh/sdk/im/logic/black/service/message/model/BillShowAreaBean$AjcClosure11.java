/*
 * A closure handed to JsonAspect by getRemarkList. Its run method takes the bean and join point
 * from its stored state, not from args. It returns the cached or newly built remark list.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BillShowAreaBean$AjcClosure11 extends AroundClosure {
   public BillShowAreaBean$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return BillShowAreaBean.getRemarkList_aroundBody10((BillShowAreaBean)state[0], (JoinPoint)state[1]);
   }
}
