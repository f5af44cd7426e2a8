/*
 * Supplies the framework with a shadow for HibernateEvent, which declares no methods to intercept.
 * The shadow only keeps the wrapped event and the proxy and reports its observable type. Every
 * event shares UnionId.DUMMY_ID because hasId is false.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

/**
 * Angel impl
 */
@Keep
public final class _Angel_HibernateEvent implements _Angel {

    private static class _InnerShadow extends HibernateEvent implements _Shadow {

        @Override
        public Class<?> observableType() {
            return HibernateEvent.class;
        }

        private final HibernateEvent soul;
        private final _Proxy proxy;

        _InnerShadow(HibernateEvent soul, _Proxy proxy) {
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

    }

    /**
     * One slot with nothing assigned, since no method here is tagged as an action.
     */
    private final static Method[] actionMethods = new Method[1];

    @Override
    public Class<?> observableType() {
        return HibernateEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The cast throws ClassCastException if soul is not a HibernateEvent; a null soul passes
        // through.
        return new _InnerShadow((HibernateEvent) soul, proxy);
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
