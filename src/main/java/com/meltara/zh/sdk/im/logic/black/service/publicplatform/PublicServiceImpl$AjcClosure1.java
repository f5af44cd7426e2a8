/*
 * AspectJ around closure for the PublicServiceImpl constructor: run unpacks the stored service
 * instance and join point from its state, calls init$_aroundBody0 with them, and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublicServiceImpl$AjcClosure1 extends AroundClosure {
   public PublicServiceImpl$AjcClosure1(Object[] state) {
      super(state);
   }

   @Override
   public Object run(Object[] args) {
      Object[] closureState = this.state;
      PublicServiceImpl.init$_aroundBody0((PublicServiceImpl) closureState[0], (JoinPoint) closureState[1]);
      return null;
   }
}
