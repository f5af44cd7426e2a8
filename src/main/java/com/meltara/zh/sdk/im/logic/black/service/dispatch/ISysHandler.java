/*
 * System handler type receiving system events, registrable through ServiceRouter.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.protocol.system.SystemEventReceiver;

public interface ISysHandler extends IHandler,
        SystemEventReceiver.SystemEventListener
{
}
