/*
 * Supplies the framework with a wrapping shadow for HeartBeatEvent. newShadow wraps an event, the
 * soul, together with a proxy. The shadow reports getMode to the proxy as action 1 before it
 * returns the mode. This event type has no id, so getId returns UnionId.DUMMY_ID for every event.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

/**
 * Angel impl
 */
@Keep
public final class _Angel_HeartBeatEvent implements _Angel {

    private static class _InnerShadow extends HeartBeatEvent implements _Shadow {

        @Override
        public Class<?> observableType() {
            return HeartBeatEvent.class;
        }

        private final HeartBeatEvent soul;
        private final _Proxy proxy;

        /**
         * The implicit super() call runs HeartBeatEvent's package-private constructor, so the
         * shadow's own mode is AUTO.
         */
        _InnerShadow(HeartBeatEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override
        public _Proxy getProxy() {
            return proxy;
        }

        @Override
        @Action(1)
        public BeatMode getMode() {
            proxy.onAction(1, null);
            // With no soul, the shadow answers from its own field, which is AUTO.
            return soul != null ? soul.getMode() : super.getMode();
        }

    }

    /**
     * Indexed by action id, so slot 0 stays null and slot 1 holds getMode.
     */
    private final static Method[] actionMethods = new Method[2];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(HeartBeatEvent.class, "getMode");
    }

    @Override
    public Class<?> observableType() {
        return HeartBeatEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((HeartBeatEvent) soul, proxy);
    }

    @Override
    public boolean hasId() {
        return false;
    }

    @Override
    public Object getId(Object event) {
        return UnionId.DUMMY_ID;
    }

}
