/*
 * Public-platform handler type joining info parsing with public event callbacks, so one
 * implementation receives both through ServiceRouter.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicEventReceiver;
import com.meltara.zh.sdk.im.protocol.message.InfoParser;

public interface IPublicHandler extends IHandler,
        InfoParser.InfoHandler,
        PublicEventReceiver.PublicEventListener
{
}
