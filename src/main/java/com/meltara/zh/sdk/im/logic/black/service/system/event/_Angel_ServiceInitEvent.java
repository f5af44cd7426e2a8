/*
 * Wraps a ServiceInitEvent for the godseye framework. newShadow builds an inner subclass holding
 * the real event and a _Proxy, and each overridden method forwards to that event when it is set
 * and to the inherited method otherwise. Unlike the notice events, no method here reports an
 * action to the proxy. Events of this type also carry no identity: hasId is false and getId
 * returns the shared UnionId.DUMMY_ID for any input.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_ServiceInitEvent implements _Angel {
    private static final Method[] actionMethods = new Method[1];

     private static class _InnerShadow extends ServiceInitEvent implements _Shadow{
        private final ServiceInitEvent soul;
        private final _Proxy proxy;
        _InnerShadow(ServiceInitEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ServiceInitEvent.class;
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
        protected void readFromParcel(Parcel parcel) {
            ServiceInitEvent soul = this.soul;
            if (soul != null) {
                soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }
		
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            ServiceInitEvent soul = this.soul;
            if (soul != null) {
                soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

        @Override
        public int describeContents() {
            ServiceInitEvent soul = this.soul;
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }
    }

    @Override
    public Class<?> observableType() {
        return ServiceInitEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy){
        return new _InnerShadow((ServiceInitEvent) soul, proxy);
    }

    @Override
    public Object getId(Object pojo) {
        // The pojo is ignored, so every instance maps to the same id.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }
}
