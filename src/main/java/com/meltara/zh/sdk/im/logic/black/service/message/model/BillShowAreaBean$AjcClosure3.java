/*
 * A closure handed to JsonAspect by getTemplateType. Its run method takes the bean and join point
 * from its stored state. It boxes the parsed int with Conversions.intObject because run must
 * return an Object.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.model;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BillShowAreaBean$AjcClosure3 extends AroundClosure {
   public BillShowAreaBean$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return Conversions.intObject(BillShowAreaBean.getTemplateType_aroundBody2((BillShowAreaBean)state[0], (JoinPoint)state[1]));
   }
}
