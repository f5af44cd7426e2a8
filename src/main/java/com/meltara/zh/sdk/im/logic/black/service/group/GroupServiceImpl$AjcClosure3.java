/*
 * Around-advice closure for the group refresh call: it unboxes stored state into the service, the
 * long group id, the callback and join point, runs refreshGroupTotalInfo's body, and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

  public class GroupServiceImpl$AjcClosure3 extends AroundClosure {
    public GroupServiceImpl$AjcClosure3(Object[] args) {
      super(args);
    }
    @Override
    public Object run(Object[] args) {
      Object[] state = this.state;
      GroupServiceImpl.refreshGroupTotalInfo_aroundBody2((GroupServiceImpl) state[0],Conversions.longValue(state[1]),((ResultCallback)( state[2])),((JoinPoint)( state[3])));
      return null;
    }
  }
