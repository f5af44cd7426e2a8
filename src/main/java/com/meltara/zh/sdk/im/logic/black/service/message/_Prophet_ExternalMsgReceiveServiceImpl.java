/*
 * Binds two events to ExternalMsgReceiveServiceImpl: a LoginEvent calls onLoginSuc and a
 * SystemNoticeEvent calls onToFront. Each static _Actor reports the event type it observes and the
 * action number and watch mode it wants. Its act method calls the handler only for action 0.
 * getActors returns both actors so a caller can register them against a service instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ExternalMsgReceiveServiceImpl implements _Prophet {
    /**
     * Declares action 0 in main watch mode with a single LoginEvent parameter; observedActions
     * returns the same pair.
     */
    @Actor(type = LoginEvent.class,
            handlers = @ActionHandle(actionId = 0,handleName = "onLoginSuc",mode = WatchMode.Main,
                    paramTypes = LoginEvent.class))
    private static final _Actor<ExternalMsgReceiveServiceImpl,LoginEvent> actor0 =
            new _Actor<ExternalMsgReceiveServiceImpl,LoginEvent>() {
                @Override
                public Class<?> observeType() {
                    return LoginEvent.class;
                }

                @Override
                public void act(ExternalMsgReceiveServiceImpl externalMsgReceiveServiceImpl,
                        LoginEvent event,int i,Object[] objects) {
                    // Only action 0 is handled; the objects array is ignored, and other numbers do
                    // nothing.
                    if(i == 0) {
                        externalMsgReceiveServiceImpl.onLoginSuc(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    // Action number first, then the mode value, both matching the annotation.
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };
    @Actor(type = SystemNoticeEvent.class, handlers = @ActionHandle(actionId = 0,
            handleName = "onToFront",mode = WatchMode.Main,paramTypes = SystemNoticeEvent.class))
    private static final _Actor<ExternalMsgReceiveServiceImpl,SystemNoticeEvent> actor1 =
            new _Actor<ExternalMsgReceiveServiceImpl,SystemNoticeEvent>() {
                @Override
                public Class<?> observeType() {
                    return SystemNoticeEvent.class;
                }

                @Override
                public void act(ExternalMsgReceiveServiceImpl externalMsgReceiveServiceImpl,
                        SystemNoticeEvent event,int i,Object[] objects) {
                    // The event itself is the only argument handed to onToFront.
                    if(i == 0) {
                        externalMsgReceiveServiceImpl.onToFront(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };

    public _Prophet_ExternalMsgReceiveServiceImpl() {
    }

    @Override
    public _Actor[] getActors() {
        // Builds a fresh array per call, listing the SystemNoticeEvent actor before the LoginEvent
        // one.
        return new _Actor[] { actor1,actor0 };
    }
}
