/*
 * Lets the spy aspect around GetMsgBroker.onResponseOk run the real handler. run ignores its
 * argument, unpacks the stored state as broker, response and join point in the order onResponseOk
 * packs them, and calls handleResponseOk.
 */
package com.meltara.zh.sdk.im.protocol.message.offlinemsg;

import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * GetMsgBroker#onResponseOk 的切面环绕闭包
 */
public class GetChatMsgBroker$GetMsgBroker$AjcClosure1 extends AroundClosure {
    public GetChatMsgBroker$GetMsgBroker$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
		Object[] state = this.state;
		GetChatMsgBroker.GetMsgBroker.handleResponseOk((GetChatMsgBroker.GetMsgBroker) state[0], (CinResponse) state[1], (JoinPoint) state[2]);
		return null;
	}
}
