/*
 * Routes AppStateEvent instances to SystemManagerExtImpl.AppStateObv. One static _Actor declares
 * action id 0 in Main watch mode, both in its @Actor annotation and in observedActions. Its act
 * method forwards matching events to onAppState, and getActors hands that single actor out.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_AppStateObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onAppState", mode = WatchMode.Main, paramTypes = AppStateEvent.class), type = AppStateEvent.class)
    private static final _Actor actor = new _Actor<SystemManagerExtImpl.AppStateObv, AppStateEvent>() {
        @Override
        public void act(SystemManagerExtImpl.AppStateObv receiver, AppStateEvent p0, int actionId, Object[] extras) {
            // Any action id other than 0 is dropped without touching the receiver.
            if (actionId == 0) receiver.onAppState(p0);
        }

        @Override
        public int[] observedActions() {
            // Action id 0 followed by WatchMode.Main's value, the same pair the @ActionHandle
            // annotation states.
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return AppStateEvent.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
