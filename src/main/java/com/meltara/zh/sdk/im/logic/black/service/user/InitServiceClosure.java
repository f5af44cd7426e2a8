/*
 * Lets ZHAspect run a UserServiceImpl's initialization: the state array holds the service and its
 * join point, and run passes them to initService and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InitServiceClosure extends AroundClosure {

	public InitServiceClosure(Object[] args) {
		super(args);
	}

	@Override public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		UserServiceImpl.initService((com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl) state[0], (JoinPoint) state[1]);
		return null;
	}
}
