/*
 * Connects PcNoticeEvent to SystemManagerExtImpl.PcNoticeObv. The single static _Actor reports
 * PcNoticeEvent as its type and lists action 0 with WatchMode.Main. When act gets id 0, it calls
 * host.onPcNotice with the event.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.PcNoticeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_PcNoticeObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onPcNotice", mode = WatchMode.Main, paramTypes = PcNoticeEvent.class), type = PcNoticeEvent.class)
    private static final _Actor<SystemManagerExtImpl.PcNoticeObv, PcNoticeEvent> actor =
        new _Actor<SystemManagerExtImpl.PcNoticeObv, PcNoticeEvent>() {
        @Override
        public Class<?> observeType() {
            return PcNoticeEvent.class;
        }

        @Override
        public void act(SystemManagerExtImpl.PcNoticeObv host, PcNoticeEvent event, int actionId, Object[] args) {
            if (actionId == 0) {
            host.onPcNotice(event);
            }
        }

        @Override
        public int[] observedActions() {
            // Laid out as an action id followed by its mode value, which gives two entries for the
            // one handler; a second handler would add another pair.
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        // A fresh array is returned per call, yet it always wraps the same shared static actor.
        return new _Actor[]{
            actor
        };
    }

}
