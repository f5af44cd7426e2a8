/*
 * Passes InnerNotifyEvent to GroupManagerExtImpl.GroupNotifyEventObv. The static _Actor observes
 * InnerNotifyEvent and watches action id 0 in Main mode, declared in the annotation and in
 * observedActions. On that action act invokes onGroupNotifyUpdate. getActors exposes this actor as
 * the single entry.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_GroupNotifyEventObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onGroupNotifyUpdate", mode = WatchMode.Main, paramTypes = InnerNotifyEvent.class), type = InnerNotifyEvent.class)
    private static final _Actor actor = new _Actor<GroupManagerExtImpl.GroupNotifyEventObv, InnerNotifyEvent>() {
        @Override
        public void act(GroupManagerExtImpl.GroupNotifyEventObv receiver, InnerNotifyEvent p0, int actionId, Object[] extras) {
            // Only action 0 reaches onGroupNotifyUpdate; the extras array is not forwarded.
            if (actionId == 0) receiver.onGroupNotifyUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            // Returns the same type named in @Actor's type attribute and in act's parameter.
            return InnerNotifyEvent.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
