/*
 * Feeds LoginEvent to SystemManagerImpl.LoginObv. One static _Actor names LoginEvent as its type
 * and action 0 in Main mode as its watch pair, in both @Actor and observedActions. act calls
 * onLoginStatus for action 0. getActors returns that actor alone.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_LoginObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onLoginStatus", mode = WatchMode.Main, paramTypes = LoginEvent.class), type = LoginEvent.class)
    private static final _Actor actor = new _Actor<SystemManagerImpl.LoginObv, LoginEvent>() {
        @Override
        public void act(SystemManagerImpl.LoginObv receiver, LoginEvent p0, int actionId, Object[] extras) {
            // Login events with any action id other than 0 are not delivered.
            if (actionId == 0) receiver.onLoginStatus(p0);
        }

        @Override
        public int[] observedActions() {
            // The pair is action id 0 and WatchMode.Main's value, as in the annotation.
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return LoginEvent.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
