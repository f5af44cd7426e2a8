/*
 * Hands each CmdMsg to CmdMsgManagerImpl.ReceiveCommandMsgObv. The lone static _Actor observes
 * CmdMsg and declares action 0 in WatchMode.Main. On act with id 0, it calls host.onMsgReceive
 * with the message.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.CmdMsg;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReceiveCommandMsgObv implements _Prophet {
    /**
     * type, paramTypes and observeType all name CmdMsg; a mismatch between them would describe a
     * parameter that act never passes.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onMsgReceive", mode = WatchMode.Main, paramTypes = CmdMsg.class), type = CmdMsg.class)
    private static final _Actor<CmdMsgManagerImpl.ReceiveCommandMsgObv, CmdMsg> actor =
        new _Actor<CmdMsgManagerImpl.ReceiveCommandMsgObv, CmdMsg>() {
        @Override
        public Class<?> observeType() {
            return CmdMsg.class;
        }

        @Override
        public void act(CmdMsgManagerImpl.ReceiveCommandMsgObv host, CmdMsg data, int actionId, Object[] args) {
            // Non-zero action ids reach no host method.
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
        // Returns a new array each time, always holding the one shared static actor.
        return new _Actor[]{
            actor
        };
    }

}
