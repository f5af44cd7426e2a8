/*
 * Friend handler type receiving friend events, registrable through ServiceRouter.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.logic.black.service.friend.FriendEventReceiver;

public interface IFriendHandler extends IHandler,
        FriendEventReceiver.FriendEventListener
{

}
