/*
 * Delivers FavoriteChangeEventList events to FavoriteManagerImpl.FavoriteMsgUpdateObv. Its one
 * static _Actor observes that list type and declares action id 0 in Main watch mode in both the
 * annotation and observedActions. When act is given action 0 it invokes onUpdate on the receiver.
 * getActors exposes this actor alone.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.favorite.FavoriteChangeEventList;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_FavoriteMsgUpdateObv implements _Prophet {
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onUpdate", mode = WatchMode.Main, paramTypes = FavoriteChangeEventList.class), type = FavoriteChangeEventList.class)
    private static final _Actor actor = new _Actor<FavoriteManagerImpl.FavoriteMsgUpdateObv, FavoriteChangeEventList>() {
        @Override
        public void act(FavoriteManagerImpl.FavoriteMsgUpdateObv receiver, FavoriteChangeEventList p0, int actionId, Object[] extras) {
            // For action id 0 the event list goes to onUpdate unchanged; other ids are ignored.
            if (actionId == 0) receiver.onUpdate(p0);
        }

        @Override
        public int[] observedActions() {
            // These two values must agree with the actionId and mode in the @Actor annotation
            // above.
            return new int[]{0, WatchMode.Main.value()};
        }

        @Override
        public Class<?> observeType() {
            return FavoriteChangeEventList.class;
        }
    };
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
