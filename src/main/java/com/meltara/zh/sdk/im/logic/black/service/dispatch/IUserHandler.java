/*
 * User handler type that receives parsed info through the info-parsing callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.protocol.message.InfoParser;

public interface IUserHandler extends IHandler,
        InfoParser.InfoHandler
{
}
