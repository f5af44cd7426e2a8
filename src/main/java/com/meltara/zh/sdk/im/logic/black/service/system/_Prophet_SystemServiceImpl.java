/*
 * Routes two observed types to SystemServiceImpl: ZHUser updates go to onSelfInfo and NetEvent
 * updates go to onNetEvent, each through its own static actor. Both actors have the same shape.
 * observeType names the type, observedActions lists action 0 with the Main watch mode, and act
 * casts the event and calls the handler only for action id 0. getActors hands back both actors
 * together.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.frame.event.NetEvent;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_SystemServiceImpl implements _Prophet {
    @Actor(
        type=ZHUser.class,
        handlers=@ActionHandle(
            actionId=0,
            handleName="onSelfInfo",
            paramTypes={ZHUser.class},
            mode= WatchMode.Main
        )
    )
    private final static _Actor<SystemServiceImpl, ZHUser> selfInfoActor=new _Actor<SystemServiceImpl, ZHUser>(){

        @Override
        public Class<?> observeType() {
            return ZHUser.class;
        }

        @Override
        public void act(SystemServiceImpl __$_impl, ZHUser __$_note, int __$_actId, Object[] __$_data) {
            // Action ids other than 0 are ignored.
            if(__$_actId == 0){
                __$_impl.onSelfInfo((ZHUser)__$_note);
                return ;
            }
        }

        @Override
        public int[] observedActions() {
            return  new int[]{0, WatchMode.Main.value()};
        }
    };
    @Actor(
        type=NetEvent.class,
        handlers=@ActionHandle(
            actionId=0,
            handleName="onNetEvent",
            paramTypes={NetEvent.class},
            mode= WatchMode.Main
        )
    )
    private final static _Actor<SystemServiceImpl, NetEvent> netEventActor=new _Actor<SystemServiceImpl, NetEvent>(){

        @Override
        public Class<?> observeType() {
            return NetEvent.class;
        }

        @Override
        public void act(SystemServiceImpl __$_impl, NetEvent __$_note, int __$_actId, Object[] __$_data) {
            if(__$_actId == 0){
                __$_impl.onNetEvent((NetEvent)__$_note);
                return ;
            }
        }

        @Override
        public int[] observedActions() {
            // The same id-then-mode pair as selfInfoActor: action 0 under Main.
            return  new int[]{0, WatchMode.Main.value()};
        }
    };

    @Override
    public _Actor[] getActors() {
        // Builds a new array on each call and lists netEventActor before selfInfoActor, the
        // reverse of the order they are declared in.
        return new _Actor[]{
            netEventActor
            ,selfInfoActor
        };
    }
}
