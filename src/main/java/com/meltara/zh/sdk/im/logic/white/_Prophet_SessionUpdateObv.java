/*
 * Delivers ZHSession updates to SessionManagerImpl.SessionUpdateObv. The single static _Actor
 * declares ZHSession as its type and action 0 with WatchMode.Main. When act receives id 0, it
 * passes the session to host.onSessionUpdate.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_SessionUpdateObv implements _Prophet {
    /**
     * handleName onSessionUpdate must match the method act calls, and paramTypes ZHSession the
     * type it passes.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onSessionUpdate", mode = WatchMode.Main, paramTypes = ZHSession.class), type = ZHSession.class)
    private static final _Actor<SessionManagerImpl.SessionUpdateObv, ZHSession> actor =
        new _Actor<SessionManagerImpl.SessionUpdateObv, ZHSession>() {
        @Override
        public Class<?> observeType() {
            return ZHSession.class;
        }

        @Override
        public void act(SessionManagerImpl.SessionUpdateObv host, ZHSession session, int actionId, Object[] args) {
            // Non-zero action ids reach no host method and raise no error.
            if (actionId == 0) {
            host.onSessionUpdate(session);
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
        // Each call returns a fresh array holding the one shared static actor.
        return new _Actor[]{
            actor
        };
    }

}
