/*
 * Forwards SessionChangeEventList batches to SessionManagerImpl.SessionListChangeObv. The lone
 * static _Actor observes SessionChangeEventList and declares action 0 under WatchMode.Main. When
 * act gets id 0, it hands the list to onSessionListChange.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.session.event.SessionChangeEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_SessionListChangeObv implements _Prophet {
    /**
     * type, paramTypes and the second _Actor type argument all name SessionChangeEventList, so
     * changing the event class means editing all three.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onSessionListChange", mode = WatchMode.Main, paramTypes = SessionChangeEventList.class), type = SessionChangeEventList.class)
    private static final _Actor<SessionManagerImpl.SessionListChangeObv, SessionChangeEventList> actor =
        new _Actor<SessionManagerImpl.SessionListChangeObv, SessionChangeEventList>() {
        @Override
        public Class<?> observeType() {
            return SessionChangeEventList.class;
        }

        @Override
        public void act(SessionManagerImpl.SessionListChangeObv host, SessionChangeEventList eventList, int actionId, Object[] args) {
            // Any action id but 0 is ignored silently; args is not read.
            if (actionId == 0) {
            host.onSessionListChange(eventList);
            }
        }

        @Override
        public int[] observedActions() {
            // One (action id, mode value) pair, 0 and WatchMode.Main.value(), for the single
            // handler.
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        // A new array per call, always around the same static actor.
        return new _Actor[]{
            actor
        };
    }

}
