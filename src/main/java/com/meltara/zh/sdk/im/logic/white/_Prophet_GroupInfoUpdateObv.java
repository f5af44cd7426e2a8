/*
 * Sends ZHGroup updates to GroupManagerImpl.GroupInfoUpdateObv. The one static _Actor observes
 * ZHGroup and pairs action 0 with Main watch mode in its annotation and observedActions. act calls
 * onGroupInfoUpdate on action 0. getActors returns just that actor.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_GroupInfoUpdateObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onGroupInfoUpdate", mode = WatchMode.Main, paramTypes = ZHGroup.class), type = ZHGroup.class)
    private static final _Actor actor = new _Actor<GroupManagerImpl.GroupInfoUpdateObv, ZHGroup>() {
        @Override
        public void act(GroupManagerImpl.GroupInfoUpdateObv receiver, ZHGroup p0, int actionId, Object[] extras) {
            // The ZHGroup is handed to onGroupInfoUpdate only when the action id is 0.
            if (actionId == 0) receiver.onGroupInfoUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return ZHGroup.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        // The returned array is new per call; the actor inside is the shared static instance.
        return new _Actor[]{actor};
    }
}
