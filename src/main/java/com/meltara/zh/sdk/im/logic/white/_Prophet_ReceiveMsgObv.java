/*
 * Forwards MsgReceiveEvent deliveries to MsgManagerImpl.ReceiveMsgObv. One static _Actor observes
 * MsgReceiveEvent and lists action 0 under WatchMode.Main. When act gets id 0, it passes the event
 * to host.onMsgReceive.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReceiveMsgObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onMsgReceive", mode = WatchMode.Main, paramTypes = MsgReceiveEvent.class), type = MsgReceiveEvent.class)
    private static final _Actor<MsgManagerImpl.ReceiveMsgObv, MsgReceiveEvent> actor =
        new _Actor<MsgManagerImpl.ReceiveMsgObv, MsgReceiveEvent>() {
        // Returns the same class the annotation gives as type, which is also the second type
        // argument of the _Actor.
        @Override
        public Class<?> observeType() {
            return MsgReceiveEvent.class;
        }

        @Override
        public void act(MsgManagerImpl.ReceiveMsgObv host, MsgReceiveEvent data, int actionId, Object[] args) {
            // A call with any id besides 0 returns silently without reaching the host.
            if (actionId == 0) {
            host.onMsgReceive(data);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        // The array is rebuilt per call, but its single element is always the static actor field.
        return new _Actor[]{
            actor
        };
    }

}
