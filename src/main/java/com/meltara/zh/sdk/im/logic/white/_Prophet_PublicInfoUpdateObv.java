/*
 * Dispatches ZHPublic updates to PublicManagerImpl.PublicInfoUpdateObv. One static _Actor declares
 * ZHPublic as the observed type and action 0 under WatchMode.Main, and acting with id 0 hands the
 * object to onPublicInfoUpdate.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_PublicInfoUpdateObv implements _Prophet {
    /**
     * handleName must name the same host method that act calls, or the metadata and the actual
     * dispatch would point at different methods.
     */
    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onPublicInfoUpdate", mode = WatchMode.Main, paramTypes = ZHPublic.class), type = ZHPublic.class)
    private static final _Actor<PublicManagerImpl.PublicInfoUpdateObv, ZHPublic> actor =
        new _Actor<PublicManagerImpl.PublicInfoUpdateObv, ZHPublic>() {
        @Override
        public Class<?> observeType() {
            return ZHPublic.class;
        }

        @Override
        public void act(PublicManagerImpl.PublicInfoUpdateObv host, ZHPublic zhpublic, int actionId, Object[] args) {
            // Only id 0 reaches the host; other ids return without effect.
            if (actionId == 0) {
            host.onPublicInfoUpdate(zhpublic);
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
