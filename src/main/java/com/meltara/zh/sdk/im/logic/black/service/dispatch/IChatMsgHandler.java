/*
 * Bundles online, offline, history and message-event callbacks into one chat handler type for
 * ServiceRouter.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.protocol.message.MsgEventReceiver;

public interface IChatMsgHandler extends IHandler,
        DispatchApi.IMsgHandler,
        DispatchApi.IHistoryHandler,
        MsgEventReceiver.IMsgEventListener
{
}
