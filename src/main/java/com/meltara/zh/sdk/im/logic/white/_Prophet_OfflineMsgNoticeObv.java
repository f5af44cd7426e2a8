/*
 * Forwards OfflineMsgNoticeEvent deliveries to a SystemManagerImpl.OfflineMsgNoticeObv host
 * through one static _Actor. That actor names the event type and declares action id 0 in
 * WatchMode.Main. When acted on with id 0, it calls the host's onOfflineMsgNotice.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.OfflineMsgNoticeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_OfflineMsgNoticeObv implements _Prophet {
    /**
     * The annotation restates the anonymous class in metadata form, so handleName, actionId, mode
     * and type must stay in step with act, observedActions and observeType.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onOfflineMsgNotice", mode = WatchMode.Main, paramTypes = OfflineMsgNoticeEvent.class), type = OfflineMsgNoticeEvent.class)
    private static final _Actor<SystemManagerImpl.OfflineMsgNoticeObv, OfflineMsgNoticeEvent> actor =
        new _Actor<SystemManagerImpl.OfflineMsgNoticeObv, OfflineMsgNoticeEvent>() {
        @Override
        public Class<?> observeType() {
            return OfflineMsgNoticeEvent.class;
        }

        @Override
        public void act(SystemManagerImpl.OfflineMsgNoticeObv host, OfflineMsgNoticeEvent event, int actionId, Object[] args) {
            // Any action id other than 0 is ignored without error, and args is never read.
            if (actionId == 0) {
            host.onOfflineMsgNotice(event);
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
        return new _Actor[]{
            actor
        };
    }

}
