/*
 * Routes PublicChangeEventList batches to PublicManagerImpl.PublicListChangeObv. The static _Actor
 * observes PublicChangeEventList and declares action 0 in WatchMode.Main. When act gets id 0, it
 * forwards the list to onPublicListChange.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_PublicListChangeObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onPublicListChange", mode = WatchMode.Main, paramTypes = PublicChangeEventList.class), type = PublicChangeEventList.class)
    private static final _Actor<PublicManagerImpl.PublicListChangeObv, PublicChangeEventList> actor =
        new _Actor<PublicManagerImpl.PublicListChangeObv, PublicChangeEventList>() {
        @Override
        public Class<?> observeType() {
            // Must match the annotation's type and the second type argument of _Actor, since act
            // receives the event typed as PublicChangeEventList.
            return PublicChangeEventList.class;
        }

        @Override
        public void act(PublicManagerImpl.PublicListChangeObv host, PublicChangeEventList eventList, int actionId, Object[] args) {
            if (actionId == 0) {
            host.onPublicListChange(eventList);
            }
        }

        @Override
        public int[] observedActions() {
            // Pairs action 0 with WatchMode.Main.value(), the same id and mode that the
            // annotation's handler declares.
            return new int[]{
                    0,
                    WatchMode.Main.value()
            };
        }
    };

    @Override
    public _Actor[] getActors() {
        // The one-element array always carries the same static instance.
        return new _Actor[]{
            actor
        };
    }

}
