/*
 * Each subclass instance registers itself in EventRouter under getType() when constructed.
 */
package com.meltara.zh.sdk.im.transport.dispatch;

public abstract class ZhReceiver implements IReceiver, IRequestListener {

    public ZhReceiver(){
        EventRouter.registerReceiver(getType(), this);
    }
}
