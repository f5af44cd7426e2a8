/*
 * Passes ReadReceiptEventList events to SessionManagerExtImpl.ReadMsgReceiptObv. The one static
 * _Actor declares that type, action 0 and WatchMode.Main, and act forwards the list to the host's
 * onSessionVersionUpdate.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ReadMsgReceiptObv implements _Prophet {
    /**
     * handleName is onSessionVersionUpdate, matching the method act invokes rather than the class
     * name, so renaming either side means changing both.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onSessionVersionUpdate", mode = WatchMode.Main, paramTypes = ReadReceiptEventList.class), type = ReadReceiptEventList.class)
    private static final _Actor<SessionManagerExtImpl.ReadMsgReceiptObv, ReadReceiptEventList> actor =
        new _Actor<SessionManagerExtImpl.ReadMsgReceiptObv, ReadReceiptEventList>() {
        @Override
        public Class<?> observeType() {
            return ReadReceiptEventList.class;
        }

        @Override
        public void act(SessionManagerExtImpl.ReadMsgReceiptObv host, ReadReceiptEventList event, int actionId, Object[] args) {
            // The event goes to the host unchanged, null included; ids other than 0 fall through
            // with no call.
            if (actionId == 0) {
            host.onSessionVersionUpdate(event);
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
        // Each call builds a new array around the same static actor.
        return new _Actor[]{
            actor
        };
    }

}
