/*
 * Supplies one actor that routes ConfigEvent actions to ConfigManagerImpl.ConfigObv observers.
 * getActors exposes it, act sends action id 0 to onConfigUpdate, and observedActions advertises id
 * 0 together with the Main watch mode value. @Keep stops shrinking tools from removing the class.
 */
package com.meltara.zh.sdk.pub;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.pub.model.ConfigEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ConfigObv implements _Prophet {

    @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onConfigUpdate", mode = WatchMode.Main, paramTypes = {ConfigEvent.class}), type = ConfigEvent.class)
    private static final _Actor<ConfigManagerImpl.ConfigObv, ConfigEvent> configUpdateActor = new _Actor<ConfigManagerImpl.ConfigObv, ConfigEvent>() {

        @Override
        public Class<?> observeType() {
            return ConfigEvent.class;
        }

        @Override
        public void act(ConfigManagerImpl.ConfigObv observer, ConfigEvent actionAble, final int actionId, Object[] argsMap) {
            // Any action id other than 0 is ignored without error.
            switch (actionId) {
                case 0: {
                    observer.onConfigUpdate(actionAble);
                }
                break;
            }
        }

        @Override
        public int[] observedActions() {
            // Holds action id 0 followed by the Main mode value, matching the @ActionHandle
            // declaration on the field.
            return new int[]{0, WatchMode.Main.value()};
        }
    };


    @Override
    public _Actor[] getActors() {
        // Builds a new array on each call around the shared static actor, so changing the returned
        // array does not affect later calls.
        return new _Actor[]{
                configUpdateActor
        };
    }
}
