/*
 * Carries a FavoriteServiceImpl and its join point to the around advice; run hands both to
 * initFields and returns null, as the constructor expects.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InitServiceClosure extends AroundClosure {
	public InitServiceClosure(Object[] state) {
		super(state);
	}

	@Override
	public java.lang.Object run(java.lang.Object[] args) {
		java.lang.Object[] state = (java.lang.Object[]) this.state;
		FavoriteServiceImpl.initFields((FavoriteServiceImpl) state[0], (JoinPoint) state[1]);
		return null;
	}
}
