/*
 * Around-advice closure that unpacks its stored state array and runs GroupServiceImpl's init body
 * with the service instance and join point, returning null.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

  public class GroupServiceImpl$AjcClosure1 extends AroundClosure {
    public GroupServiceImpl$AjcClosure1(Object[] args) {
      super(args);
    }
    @Override
    public Object run(Object[] args) {
      Object[] state = this.state;
      GroupServiceImpl.init$_aroundBody0((GroupServiceImpl) state[0],((JoinPoint)( state[1])));
      return null;
    }
  }
