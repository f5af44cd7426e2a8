/*
 * Lets LoginAuthAspect run the body of refreshZHUserInfos: the state array holds the service, id
 * list, callback and join point in that order, and run casts them by position into
 * refreshZHUserInfosBody and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RefreshZHUserInfosClosure extends AroundClosure {

	public RefreshZHUserInfosClosure(Object[] args) {
		super(args);
	}

	@Override public Object run(Object[] args) {
		Object[] state = (Object[])this.state;
		UserServiceImpl.refreshZHUserInfosBody((com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl) state[0], (List) state[1], (ResultCallback) state[2], (JoinPoint) state[3]);
		return null;
	}
}
