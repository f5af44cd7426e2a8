/*
 * Registers SessionChangeEventList with the godseye observation framework. newShadow wraps a given
 * instance in _InnerShadow, a subclass that can be handed out in place of the original. Each
 * shadow method forwards to the wrapped instance, or to the shadow's own inherited list when that
 * instance is null. No method here reports an action to the proxy; the proxy is only stored and
 * returned. hasId is false and getId returns the same dummy id for every object.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.session.SessionChangeResult;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_SessionChangeEventList implements _Angel {

    private static final Method[] actionMethods = new Method[1];

    @Override
    public Class<?> observableType() {
        return SessionChangeEventList.class;
    }

    @Override
    public _Shadow newShadow(final Object object, _Proxy proxy) {
        // The argument must be a SessionChangeEventList; any other object fails this cast with a
        // ClassCastException.
        return new _InnerShadow((SessionChangeEventList) object, proxy);
    }

    @Override
    public Object getId(final Object object) {
        // Every object maps to UnionId.DUMMY_ID, which agrees with hasId returning false.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    /**
     * Its own inherited list is only used when the shadow was created with a null soul; otherwise
     * every call reaches the soul.
     */
    private static class _InnerShadow extends SessionChangeEventList implements _Shadow {
        private final SessionChangeEventList soul;
        private final _Proxy proxy;

        _InnerShadow(final SessionChangeEventList soul, final _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return SessionChangeEventList.class;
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
        public void add(SessionChangeResult result) {
            // Only forwards the entry; unlike setList in the other two shadows, nothing is sent to
            // the proxy.
            if (soul != null) {
                soul.add(result);
            } else {
                super.add(result);
            }
        }

        @Override
        public List<SessionChangeResult> getList() {
            if (soul != null) {
                return soul.getList();
            }
            return super.getList();
        }

        @Override
        protected void readFromParcel(final Parcel parcel) {
            if (soul != null) {
                soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }

        @Override
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Override
        public void writeToParcel(final Parcel parcel, final int i) {
            if (soul != null) {
                soul.writeToParcel(parcel, i);
            } else {
                super.writeToParcel(parcel, i);
            }
        }
    }
}
