/*
 * Binds four event types to NotifyServiceImpl handlers for the godseye package: MsgReceiveEvent,
 * LoginEvent, ExternalReceiveEvent and AppStateEvent. Each actor names its event class in
 * observeType and lists action id 0 with the Main watch mode in observedActions. In act, it passes
 * the event unchanged to the matching NotifyServiceImpl method. The annotation on each actor
 * records the same handler name, action id, mode and parameter type. getActors returns all four as
 * an array.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;

@Keep
public final class _Prophet_NotifyServiceImpl implements _Prophet {

    /**
     * actor0 delivers MsgReceiveEvent to NotifyServiceImpl.onMsgReceived.
     */
    @org.meltara.zhaohu.godseye.annotation.Actor(
            type = com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent.class,
            handlers = {
                @org.meltara.zhaohu.godseye.annotation.ActionHandle(
                        actionId = 0,
                        handleName = "onMsgReceived",
                        mode = org.meltara.zhaohu.godseye.WatchMode.Main,
                        paramTypes = com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent.class)
            })
    private final static org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, MsgReceiveEvent> actor0 = new org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, MsgReceiveEvent>() {
        @Override
        public Class<?> observeType() {
            return MsgReceiveEvent.class;
        }

        @Override
        public void act(NotifyServiceImpl subscriber, MsgReceiveEvent actualParam, int actionId, Object[] params) {
            // Only action id 0 is handled; any other id matches no case and the event goes
            // nowhere.
            switch (actionId) {
                case 0:
                    subscriber.onMsgReceived(actualParam);
                    break;
            }
        }

        @Override
        public int[] observedActions() {
            // Holds action id 0 followed by WatchMode.Main's value, the same id and mode that the
            // annotation names.
            return new int[]{0, org.meltara.zhaohu.godseye.WatchMode.Main.value()};
        }
    };

    /**
     * actor1 delivers every LoginEvent to onLogout; the event's content is not inspected here and
     * is passed on as is.
     */
    @org.meltara.zhaohu.godseye.annotation.Actor(
            type = com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent.class,
            handlers = {
                @org.meltara.zhaohu.godseye.annotation.ActionHandle(
                        actionId = 0,
                        handleName = "onLogout",
                        mode = org.meltara.zhaohu.godseye.WatchMode.Main,
                        paramTypes = com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent.class)
            })
    private final static org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, LoginEvent> actor1 = new org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, LoginEvent>() {
        @Override
        public Class<?> observeType() {
            return LoginEvent.class;
        }

        @Override
        public void act(NotifyServiceImpl subscriber, LoginEvent actualParam, int actionId, Object[] params) {
            // As in actor0, only action id 0 reaches the handler.
            switch (actionId) {
                case 0:
                    subscriber.onLogout(actualParam);
                    break;
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, org.meltara.zhaohu.godseye.WatchMode.Main.value()};
        }
    };

    /**
     * actor2 delivers ExternalReceiveEvent to NotifyServiceImpl.onExternalEventReceived.
     */
    @org.meltara.zhaohu.godseye.annotation.Actor(
            type = com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent.class,
            handlers = {
                @org.meltara.zhaohu.godseye.annotation.ActionHandle(
                        actionId = 0,
                        handleName = "onExternalEventReceived",
                        mode = org.meltara.zhaohu.godseye.WatchMode.Main,
                        paramTypes = com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent.class)
            })
    private final static org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, ExternalReceiveEvent> actor2 = new org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, ExternalReceiveEvent>() {
        @Override
        public Class<?> observeType() {
            return ExternalReceiveEvent.class;
        }

        @Override
        public void act(NotifyServiceImpl subscriber, ExternalReceiveEvent actualParam, int actionId, Object[] params) {
            // Ids other than 0 reach no handler.
            switch (actionId) {
                case 0:
                    subscriber.onExternalEventReceived(actualParam);
                    break;
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, org.meltara.zhaohu.godseye.WatchMode.Main.value()};
        }
    };

    /**
     * actor3 delivers AppStateEvent to NotifyServiceImpl.onAppState.
     */
    @org.meltara.zhaohu.godseye.annotation.Actor(
            type = com.meltara.zh.sdk.baselib.event.AppStateEvent.class,
            handlers = {
                @org.meltara.zhaohu.godseye.annotation.ActionHandle(
                        actionId = 0,
                        handleName = "onAppState",
                        mode = org.meltara.zhaohu.godseye.WatchMode.Main,
                        paramTypes = com.meltara.zh.sdk.baselib.event.AppStateEvent.class)
            })
    private final static org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, AppStateEvent> actor3 = new org.meltara.zhaohu.godseye._Actor<NotifyServiceImpl, AppStateEvent>() {
        @Override
        public Class<?> observeType() {
            return AppStateEvent.class;
        }

        @Override
        public void act(NotifyServiceImpl subscriber, AppStateEvent actualParam, int actionId, Object[] params) {
            // Only action id 0 calls onAppState.
            switch (actionId) {
                case 0:
                    subscriber.onAppState(actualParam);
                    break;
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, org.meltara.zhaohu.godseye.WatchMode.Main.value()};
        }
    };

    @Override
    public _Actor[] getActors() {
        // Builds a new array on every call and lists the actors in reverse order of declaration,
        // actor3 first and actor0 last.
        return new _Actor[]{
                actor3,
                actor2,
                actor1,
                actor0,
        };
    }
}
