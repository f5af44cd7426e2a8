/*
 * Sends ExternalReceiveEvent deliveries to MsgManagerImpl.ReceiveExternalMsgObv. Its one static
 * _Actor declares that event type and action 0 with WatchMode.Main, and on act with id 0 it calls
 * the host's onMsgReceive.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.event.ExternalReceiveEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReceiveExternalMsgObv implements _Prophet {
    /**
     * Several host types share the handler name onMsgReceive, so this annotation's type and
     * paramTypes, ExternalReceiveEvent, are what set it apart.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onMsgReceive", mode = WatchMode.Main, paramTypes = ExternalReceiveEvent.class), type = ExternalReceiveEvent.class)
    private static final _Actor<MsgManagerImpl.ReceiveExternalMsgObv, ExternalReceiveEvent> actor =
        new _Actor<MsgManagerImpl.ReceiveExternalMsgObv, ExternalReceiveEvent>() {
        @Override
        public Class<?> observeType() {
            return ExternalReceiveEvent.class;
        }

        @Override
        public void act(MsgManagerImpl.ReceiveExternalMsgObv host, ExternalReceiveEvent data, int actionId, Object[] args) {
            // Only action 0 dispatches; for other ids act does nothing and never reads args.
            if (actionId == 0) {
            host.onMsgReceive(data);
            }
        }

        @Override
        public int[] observedActions() {
            // Action id 0 followed by the WatchMode.Main value, one pair per declared handler.
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        return new _Actor[]{
            actor
        };
    }

}
