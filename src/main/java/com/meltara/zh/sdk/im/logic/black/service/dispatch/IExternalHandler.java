/*
 * External handler type reusing the online and offline message callbacks.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

public interface IExternalHandler extends IHandler,
        DispatchApi.IMsgHandler
{
}
