/*
 * Closure that ZHAspect's around advice runs in place of the CmdMsgServiceImpl constructor body.
 */
package com.meltara.zh.sdk.im.logic.black.service.cmdmsg;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InitAroundClosure extends AroundClosure {

    public InitAroundClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] paramInit) {
        // The constructor fixes the state layout: index 0 holds the service, index 1 its join
        // point.
        Object[] state = (Object[]) this.state;
        CmdMsgServiceImpl service = (CmdMsgServiceImpl) state[0];
        JoinPoint joinPoint = (JoinPoint) state[1];
        CmdMsgServiceImpl.initAroundBody(service, joinPoint);
        return null;
    }
}
