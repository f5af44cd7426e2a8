/*
 * Routes LoginEvent notifications to StoreServiceImpl.onLogged through a single static actor that
 * getActors returns. The actor names LoginEvent as its observed type and lists action 0 with the
 * Main watch mode. In act it casts the event and calls onLogged, but only when the action id is 0.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_StoreServiceImpl implements _Prophet {
    @Actor(
        type=LoginEvent.class,
        handlers=@ActionHandle(
            actionId=0,
            handleName="onLogged",
            paramTypes={LoginEvent.class},
            mode= WatchMode.Main
        )
    )
    private final static _Actor<StoreServiceImpl, LoginEvent> loggedActor=new _Actor<StoreServiceImpl, LoginEvent>(){

        @Override
        public Class<?> observeType() {
            return LoginEvent.class;
        }

        @Override
        public void act(StoreServiceImpl __$_impl, LoginEvent __$_note, int __$_actId, Object[] __$_data) {
            // Any other action id falls through and does nothing.
            if(__$_actId == 0){
                __$_impl.onLogged((LoginEvent)__$_note);
                return ;
            }
        }

        @Override
        public int[] observedActions() {
            // A flat id-then-mode pair that mirrors the annotation: action 0 under Main.
            return  new int[]{0, WatchMode.Main.value()};
        }
    };

    @Override
    public _Actor[] getActors() {
        return new _Actor[]{
            loggedActor
        };
    }
}
