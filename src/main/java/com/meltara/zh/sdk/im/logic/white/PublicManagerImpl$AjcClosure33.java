/*
 * Unpacks a saved PublicManagerImpl call so around advice can proceed into
 * sendMenuMsg_aroundBody32, passing the stored arguments, including an IPublicMenu, in order.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublicManagerImpl$AjcClosure33 extends AroundClosure {

    public PublicManagerImpl$AjcClosure33(Object[] args) {
        super(args);
    }

    @Override // org.aspectj.runtime.internal.AroundClosure
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The run argument is ignored; the call reads this.state, which must hold the target, a
        // boxed long, an IPublicMenu, a callback and the join point.
        PublicManagerImpl.sendMenuMsg_aroundBody32((PublicManagerImpl) state[0], Conversions.longValue(state[1]), (IPublicMenu) state[2], (ResultCallback) state[3], (JoinPoint) state[4]);
        // Always returns null.
        return null;
    }
}
