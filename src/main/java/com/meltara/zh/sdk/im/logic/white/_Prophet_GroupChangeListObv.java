/*
 * Forwards GroupChangeEventList events to GroupManagerImpl.GroupChangeListObv. The static _Actor
 * observes GroupChangeEventList and watches action id 0 in Main mode, as stated in both @Actor and
 * observedActions. act invokes onGroupListUpdate for that action only. getActors supplies this
 * actor as the sole element.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_GroupChangeListObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onGroupListUpdate", mode = WatchMode.Main, paramTypes = GroupChangeEventList.class), type = GroupChangeEventList.class)
    private static final _Actor actor = new _Actor<GroupManagerImpl.GroupChangeListObv, GroupChangeEventList>() {
        @Override
        public void act(GroupManagerImpl.GroupChangeListObv receiver, GroupChangeEventList p0, int actionId, Object[] extras) {
            // Non-zero action ids fall through with no call to the receiver.
            if (actionId == 0) receiver.onGroupListUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            // Must name the same class as the type attribute of @Actor and the act parameter type.
            return GroupChangeEventList.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
