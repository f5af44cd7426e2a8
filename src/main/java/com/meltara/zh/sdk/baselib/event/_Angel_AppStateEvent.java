/*
 * Binds AppStateEvent to the godseye interfaces: it reports the observable type, gives the event's
 * foreground flag as its id, and wraps an event plus a proxy in a shadow object. The shadow
 * subclasses AppStateEvent and forwards every overridden call to the wrapped event. When it was
 * built with a null event, it falls back to its own inherited state, where the flag is false.
 */
package com.meltara.zh.sdk.baselib.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_AppStateEvent implements _Angel {

    private final static Method[] actionMethods = new Method[1];

    @Override
    public Class<?> observableType() {
        return AppStateEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // Throws ClassCastException if soul is not an AppStateEvent.
        return new _InnerShadow((AppStateEvent) soul, proxy);
    }

    @Override
    public Object getId(Object soul) {
        // The id is the boxed Boolean, so all foreground events share one id and all background
        // events share the other.
        return ((AppStateEvent) soul).isFront();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    private static class _InnerShadow extends AppStateEvent implements _Shadow {

        private final AppStateEvent soul;
        private final _Proxy proxy;

        /**
         * The implicit super() call runs the protected no-arg constructor, so the shadow's own
         * inherited flag stays false.
         */
        _InnerShadow(AppStateEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return AppStateEvent.class;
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
        public boolean isFront() {
            if (soul != null) {
                return soul.isFront();
            }
            return super.isFront();
        }

        @Override
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // Delegating keeps the parcel identical to the wrapped event's; soul and proxy
            // themselves are never written.
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }
    }
}
