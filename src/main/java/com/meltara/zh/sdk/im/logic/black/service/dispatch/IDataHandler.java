/*
 * Handler type for data download callbacks, registrable through ServiceRouter.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.protocol.message.DataReceiver;

public interface IDataHandler extends IHandler,
        DataReceiver.DataDownloadListener
{
}
