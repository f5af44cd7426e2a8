/*
 * Connects AttachmentInfo updates to AttachmentManagerImpl.AttachUpdateObv. The static _Actor
 * reports AttachmentInfo as its observed type and action 0 with Main mode as its watch pair. On
 * action 0 it calls onAttachUpdate with the event. getActors returns that actor as the only entry.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.AttachmentInfo;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_AttachUpdateObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onAttachUpdate", mode = WatchMode.Main, paramTypes = AttachmentInfo.class), type = AttachmentInfo.class)
    private static final _Actor actor = new _Actor<AttachmentManagerImpl.AttachUpdateObv, AttachmentInfo>() {
        @Override
        public void act(AttachmentManagerImpl.AttachUpdateObv receiver, AttachmentInfo p0, int actionId, Object[] extras) {
            // Only action 0 reaches onAttachUpdate; extras are not passed on.
            if (actionId == 0) receiver.onAttachUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return AttachmentInfo.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        // A fresh array is built on each call, but it always holds the same static actor.
        return new _Actor[]{actor};
    }
}
