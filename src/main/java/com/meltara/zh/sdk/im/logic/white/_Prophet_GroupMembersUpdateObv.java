/*
 * Dispatches GroupMemberChangeEventList events to GroupManagerImpl.GroupMembersUpdateObv. A single
 * static _Actor declares this list type, and action 0 in Main mode, through both @Actor and
 * observedActions. When act gets action 0 it calls onGroupMembersUpdate. getActors makes this
 * actor the only one offered.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_GroupMembersUpdateObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onGroupMembersUpdate", mode = WatchMode.Main, paramTypes = GroupMemberChangeEventList.class), type = GroupMemberChangeEventList.class)
    private static final _Actor actor = new _Actor<GroupManagerImpl.GroupMembersUpdateObv, GroupMemberChangeEventList>() {
        @Override
        public void act(GroupManagerImpl.GroupMembersUpdateObv receiver, GroupMemberChangeEventList p0, int actionId, Object[] extras) {
            // Any action id except 0 leaves the receiver untouched.
            if (actionId == 0) receiver.onGroupMembersUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            // Action id 0 then WatchMode.Main's value; a change to the annotation's actionId or
            // mode needs the same change here.
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return GroupMemberChangeEventList.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
