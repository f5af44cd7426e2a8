/*
 * Delivers ReadSyncEventList events to SessionManagerExtImpl.ReadMsgSyncObv. A single static
 * _Actor declares ReadSyncEventList as its type and action 0 with WatchMode.Main. When act
 * receives id 0, it calls the host's onReadSessionObv.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReadMsgSyncObv implements _Prophet {
    /**
     * The mode given here, WatchMode.Main, is the same value that observedActions emits beside
     * action 0, so a change must be made in both places.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onReadSessionObv", mode = WatchMode.Main, paramTypes = ReadSyncEventList.class), type = ReadSyncEventList.class)
    private static final _Actor<SessionManagerExtImpl.ReadMsgSyncObv, ReadSyncEventList> actor =
        new _Actor<SessionManagerExtImpl.ReadMsgSyncObv, ReadSyncEventList>() {
        @Override
        public Class<?> observeType() {
            return ReadSyncEventList.class;
        }

        @Override
        public void act(SessionManagerExtImpl.ReadMsgSyncObv host, ReadSyncEventList event, int actionId, Object[] args) {
            // Action 0 is the only id handled; any other is dropped silently and args stays
            // unused.
            if (actionId == 0) {
            host.onReadSessionObv(event);
            }
        }

        @Override
        public int[] observedActions() {
            // Two entries for one handler, e.g. {0, WatchMode.Main.value()}: the action id, then
            // its mode.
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
