/*
 * Unpacks the state array built by fetchMsgHistory (instance, boxed peerId, boxed earlyTime, boxed
 * count, callback and join point), then runs fetchMsgHistoryBody when the merge aspect proceeds.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FetchMsgHistoryClosure extends AroundClosure {

    public FetchMsgHistoryClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Reads the array given to the constructor, not the run argument, so slot order must match
        // fetchMsgHistory's array.
        Object[] state = (Object[]) this.state;
        MsgManagerExtImpl That = (MsgManagerExtImpl) state[0];
        long peerId = Conversions.longValue(state[1]);
        long earlyTime = Conversions.longValue(state[2]);
        int count = Conversions.intValue(state[3]);
        ResultCallback callback = (ResultCallback) state[4];
        JoinPoint jp = (JoinPoint) state[5];
        MsgManagerExtImpl.fetchMsgHistoryBody(That, peerId, earlyTime, count, callback, jp);
        // Returns null because the body reports its outcome only through the callback.
        return null;
    }
}
