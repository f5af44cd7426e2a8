/*
 * Dispatch table that lets the GodsEye bus reach HeartBeatKeeper's handlers. getActors returns
 * three actors, for AppStateEvent, LoginEvent and HeartBeatEvent. Each actor reports its event
 * type, lists action 0 with the Main watch mode, and in act forwards action 0 to onAppState,
 * onLoginChange or onHeartEvent on the given keeper. @Keep keeps the class through code shrinking.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HeartBeatEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_HeartBeatKeeper implements _Prophet {
    /**
     * The annotation and observedActions both describe the same handler, action 0 on the Main
     * mode; any change must be made in both places.
     */
    @Actor(
            handlers = {@ActionHandle(
            actionId = 0,
            handleName = "onHeartEvent",
            mode = WatchMode.Main,
            paramTypes = {HeartBeatEvent.class}
    )},
            type = HeartBeatEvent.class
    )
    private static final _Actor<HeartBeatKeeper, HeartBeatEvent> actor0 = new _Actor<HeartBeatKeeper, HeartBeatEvent>() {
        public Class<?> observeType() {
            return HeartBeatEvent.class;
        }

        public void act(HeartBeatKeeper object, HeartBeatEvent event, int actionId, Object[] params) {
            switch(actionId) {
                // Case 0 falls into an empty default, so any other action id is ignored without
                // error.
                case 0:
                    object.onHeartEvent(event);
                default:
            }
        }

        public int[] observedActions() {
            // Action id 0 followed by the Main mode's value, matching the handler declared in the
            // annotation.
            return new int[]{0, WatchMode.Main.value()};
        }
    };
    @Actor(
            handlers = {@ActionHandle(
            actionId = 0,
            handleName = "onLoginChange",
            mode = WatchMode.Main,
            paramTypes = {LoginEvent.class}
    )},
            type = LoginEvent.class
    )
    private static final _Actor<HeartBeatKeeper, LoginEvent> actor1 = new _Actor<HeartBeatKeeper, LoginEvent>() {
        public Class<?> observeType() {
            return LoginEvent.class;
        }

        public void act(HeartBeatKeeper object, LoginEvent event, int actionId, Object[] params) {
            switch(actionId) {
                case 0:
                    // Forwards the login event to the keeper; the event is passed unchanged.
                    object.onLoginChange(event);
                default:
            }
        }

        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }
    };
    @Actor(
            handlers = {@ActionHandle(
            actionId = 0,
            handleName = "onAppState",
            mode = WatchMode.Main,
            paramTypes = {AppStateEvent.class}
    )},
            type = AppStateEvent.class
    )
    private static final _Actor<HeartBeatKeeper, AppStateEvent> actor2 = new _Actor<HeartBeatKeeper, AppStateEvent>() {
        public Class<?> observeType() {
            return AppStateEvent.class;
        }

        public void act(HeartBeatKeeper object, AppStateEvent event, int actionId, Object[] params) {
            switch(actionId) {
                case 0:
                    // Forwards the app-state event to the keeper; the params array is never read
                    // in any actor.
                    object.onAppState(event);
                default:
            }
        }

        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }
    };

    public _Prophet_HeartBeatKeeper() {
    }

    public _Actor[] getActors() {
        // A new array is built on every call, in the order app state, login, heartbeat.
        return new _Actor[]{actor2, actor1, actor0};
    }
}
