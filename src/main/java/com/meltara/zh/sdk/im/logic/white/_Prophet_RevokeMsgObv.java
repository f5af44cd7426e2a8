/*
 * Passes MessageRevokeEvent deliveries to MsgManagerImpl.RevokeMsgObv. A single static _Actor
 * declares that event type and action 0 with WatchMode.Main, and on act with id 0 it calls
 * host.onMsgRevoke.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.event.MessageRevokeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_RevokeMsgObv implements _Prophet {
    /**
     * Annotation metadata mirrors the anonymous class; handleName, type and mode must change
     * together with act, observeType and observedActions.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onMsgRevoke", mode = WatchMode.Main, paramTypes = MessageRevokeEvent.class), type = MessageRevokeEvent.class)
    private static final _Actor<MsgManagerImpl.RevokeMsgObv, MessageRevokeEvent> actor =
        new _Actor<MsgManagerImpl.RevokeMsgObv, MessageRevokeEvent>() {
        @Override
        public Class<?> observeType() {
            return MessageRevokeEvent.class;
        }

        @Override
        public void act(MsgManagerImpl.RevokeMsgObv host, MessageRevokeEvent data, int actionId, Object[] args) {
            // Only action 0 reaches onMsgRevoke; any other id is dropped without error.
            if (actionId == 0) {
            host.onMsgRevoke(data);
            }
        }

        @Override
        public int[] observedActions() {
            // Two entries for the one handler: action 0, then the WatchMode.Main value.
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
