/*
 * Wraps a PcNoticeEvent for the godseye framework. newShadow builds an inner subclass that holds
 * the real event (the soul) and a _Proxy. Each overridden method forwards to the soul when one is
 * set and falls back to the inherited behaviour otherwise. Only readFromParcel is an observed
 * action: it reports action 1 and its parcel to the proxy before delegating. getId keys each event
 * by its notice, and the static block resolves readFromParcel by reflection into the action table.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.system.constant.PCNotice;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_PcNoticeEvent implements _Angel {
    private static final Method[] actionMethods = new Method[2];

    private static class _InnerShadow extends PcNoticeEvent implements _Shadow {
        private final PcNoticeEvent soul;
        private final _Proxy proxy;

        _InnerShadow(PcNoticeEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return PcNoticeEvent.class;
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
        public PCNotice getNotice() {
            PcNoticeEvent soul = this.soul;
            if (soul != null) {
                return soul.getNotice();
            }
            return super.getNotice();
        }

        @Override
        public int describeContents() {
            PcNoticeEvent soul = this.soul;
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            PcNoticeEvent soul = this.soul;
            if (soul != null) {
                soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

        @Override
        @Action(1)
        public void readFromParcel(Parcel parcel) {
            // The proxy sees the call before any state is read from the parcel, so observers run
            // ahead of the delegated read.
            proxy.onAction(1, new Object[]{parcel});
            PcNoticeEvent soul = this.soul;
            if (soul != null) {
                soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }
    }

    @Override
    public Class<?> observableType() {
        return PcNoticeEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // A soul that is not a PcNoticeEvent fails the cast with ClassCastException. A null soul
        // gives a shadow that uses only the inherited methods.
        return new _InnerShadow((PcNoticeEvent) soul, proxy);
    }

    @Override
    public Object getId(Object pojo) {
        // The notice is the identity, so two events carrying equal notices share an id.
        return ((PcNoticeEvent) pojo).getNotice();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(PcNoticeEvent.class, "readFromParcel", Parcel.class);
    }

}
