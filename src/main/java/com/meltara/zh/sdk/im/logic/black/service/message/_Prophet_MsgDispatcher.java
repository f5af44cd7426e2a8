/*
 * Binds two system events to MsgDispatcher: a LoginEvent calls onLoginSuc and a HibernateEvent
 * calls onHibernate. Each binding is a static _Actor that names its event type, states action 0 in
 * main watch mode, and forwards the event to the handler only when act receives action 0.
 * getActors returns both actors to the caller.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.HibernateEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_MsgDispatcher implements _Prophet {
    /**
     * The annotation and observedActions state the same action number 0 and WatchMode.Main.
     */
    @Actor(type = LoginEvent.class,
            handlers = @ActionHandle(actionId = 0,handleName = "onLoginSuc",mode = WatchMode.Main,
                    paramTypes = LoginEvent.class))
    private static final _Actor<MsgDispatcher,LoginEvent> actor0 =
            new _Actor<MsgDispatcher,LoginEvent>() {
                @Override
                public Class<?> observeType() {
                    return LoginEvent.class;
                }

                @Override
                public void act(MsgDispatcher msgDispatcher,LoginEvent event,int i,
                        Object[] objects) {
                    // Calls other than action 0 are dropped, and the objects array is never read.
                    if(i == 0) {
                        msgDispatcher.onLoginSuc(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    // Action number 0 followed by the value of WatchMode.Main.
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };
    @Actor(type = HibernateEvent.class,
            handlers = @ActionHandle(actionId = 0,handleName = "onHibernate",mode = WatchMode.Main,
                    paramTypes = HibernateEvent.class))
    private static final _Actor<MsgDispatcher,HibernateEvent> actor1 =
            new _Actor<MsgDispatcher,HibernateEvent>() {
                @Override
                public Class<?> observeType() {
                    return HibernateEvent.class;
                }

                @Override
                public void act(MsgDispatcher msgDispatcher,HibernateEvent event,int i,
                        Object[] objects) {
                    // The HibernateEvent is passed straight to onHibernate.
                    if(i == 0) {
                        msgDispatcher.onHibernate(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };

    public _Prophet_MsgDispatcher() {
    }

    @Override
    public _Actor[] getActors() {
        // A new array on every call, with the HibernateEvent actor listed before the LoginEvent
        // actor.
        return new _Actor[] { actor1,actor0 };
    }
}
