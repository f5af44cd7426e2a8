/*
 * Carries SystemNoticeEvent to SystemManagerImpl.NoticeObv. A single static _Actor observes that
 * event type and watches action id 0 in Main mode, as stated by @Actor and by observedActions.
 * When act receives action 0 it calls onSystemNotice. getActors hands out this one actor.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_NoticeObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onSystemNotice", mode = WatchMode.Main, paramTypes = SystemNoticeEvent.class), type = SystemNoticeEvent.class)
    private static final _Actor actor = new _Actor<SystemManagerImpl.NoticeObv, SystemNoticeEvent>() {
        @Override
        public void act(SystemManagerImpl.NoticeObv receiver, SystemNoticeEvent p0, int actionId, Object[] extras) {
            // Only action id 0 triggers onSystemNotice; any other id does nothing.
            if (actionId == 0) receiver.onSystemNotice(p0);
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            // Must stay the same class as @Actor's type and act's event parameter.
            return SystemNoticeEvent.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
