/*
 * Hooks FriendApplyEvent into FriendManagerImpl.FriendApplyObv. A single static _Actor names
 * FriendApplyEvent as its type and action 0 with Main mode as what it watches. It calls
 * onFriendApplyEvent when act receives that action. getActors returns that one actor.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_FriendApplyObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onFriendApplyEvent", mode = WatchMode.Main, paramTypes = FriendApplyEvent.class), type = FriendApplyEvent.class)
    private static final _Actor actor = new _Actor<FriendManagerImpl.FriendApplyObv, FriendApplyEvent>() {
        @Override
        public void act(FriendManagerImpl.FriendApplyObv receiver, FriendApplyEvent p0, int actionId, Object[] extras) {
            // Only action 0 is handled; the event object is passed through as received.
            if (actionId == 0) receiver.onFriendApplyEvent(p0);
        }

        @Override
        public int[] observedActions() {
            // Action id 0 first, then the numeric value of WatchMode.Main, mirroring the
            // annotation.
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return FriendApplyEvent.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
