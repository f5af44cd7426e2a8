/*
 * Holds a chat service instance and join point for AspectJ around advice; run ignores its
 * argument, passes that stored state to the init body and returns null.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ChatMsgServiceImpl$AjcClosure1 extends AroundClosure {
    public ChatMsgServiceImpl$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        ChatMsgServiceImpl.init$_aroundBody0((ChatMsgServiceImpl) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
