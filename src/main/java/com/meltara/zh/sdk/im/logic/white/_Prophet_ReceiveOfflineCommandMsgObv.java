/*
 * Routes OfflineCmdMsgReceiveEvent deliveries to CmdMsgManagerImpl.ReceiveOfflineCommandMsgObv.
 * The one static _Actor declares that type and action 0 in WatchMode.Main. When act receives id 0,
 * it calls the host's onOfflineCmdMsgReceive.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.OfflineCmdMsgReceiveEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReceiveOfflineCommandMsgObv implements _Prophet {
    /**
     * handleName onOfflineCmdMsgReceive and the method act calls must stay identical, and
     * paramTypes must match the type act passes.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onOfflineCmdMsgReceive", mode = WatchMode.Main, paramTypes = OfflineCmdMsgReceiveEvent.class), type = OfflineCmdMsgReceiveEvent.class)
    private static final _Actor<CmdMsgManagerImpl.ReceiveOfflineCommandMsgObv, OfflineCmdMsgReceiveEvent> actor =
        new _Actor<CmdMsgManagerImpl.ReceiveOfflineCommandMsgObv, OfflineCmdMsgReceiveEvent>() {
        @Override
        public Class<?> observeType() {
            return OfflineCmdMsgReceiveEvent.class;
        }

        @Override
        public void act(CmdMsgManagerImpl.ReceiveOfflineCommandMsgObv host, OfflineCmdMsgReceiveEvent data, int actionId, Object[] args) {
            // Ids other than 0 are ignored with no error, and the args array is not consulted.
            if (actionId == 0) {
            host.onOfflineCmdMsgReceive(data);
            }
        }

        @Override
        public int[] observedActions() {
            // Flat layout of action id then mode value, here 0 and WatchMode.Main.value(),
            // matching the annotation.
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        // Every call wraps the same static instance in a fresh one-element array.
        return new _Actor[]{
            actor
        };
    }

}
