/*
 * Wraps a SystemNoticeEvent for the godseye framework. newShadow builds an inner subclass that
 * holds the real event (the soul) and a _Proxy. Each overridden method forwards to the soul when
 * one is set and falls back to the inherited behaviour otherwise. Only readFromParcel is an
 * observed action: it reports action 1 and its parcel to the proxy before delegating. getId keys
 * each event by its SystemNotice, and the static block resolves readFromParcel by reflection into
 * the action table.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_SystemNoticeEvent implements _Angel {
    private static final Method[] actionMethods = new Method[2];

    private static class _InnerShadow extends SystemNoticeEvent implements _Shadow {
        private final SystemNoticeEvent soul;
        private final _Proxy proxy;

        _InnerShadow(SystemNoticeEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return SystemNoticeEvent.class;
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
        public SystemNotice getNotice() {
            SystemNoticeEvent soul = this.soul;
            if (soul != null) {
                return soul.getNotice();
            }
            return super.getNotice();
        }

        @Override
        public int describeContents() {
            SystemNoticeEvent soul = this.soul;
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            SystemNoticeEvent soul = this.soul;
            if (soul != null) {
                soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

        @Override
        @Action(1)
        public void readFromParcel(Parcel parcel) {
            // The proxy is told first, with the parcel still unread, so observers run before the
            // delegated read changes any state.
            proxy.onAction(1, new Object[]{parcel});
            SystemNoticeEvent soul = this.soul;
            if (soul != null) {
                soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }
    }

    @Override
    public Class<?> observableType() {
        return SystemNoticeEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // A soul that is not a SystemNoticeEvent fails the cast with ClassCastException. A null
        // soul gives a shadow that uses only the inherited methods.
        return new _InnerShadow((SystemNoticeEvent) soul, proxy);
    }

    @Override
    public Object getId(Object pojo) {
        // The notice is the identity, so two events carrying equal notices share an id.
        return ((SystemNoticeEvent) pojo).getNotice();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(SystemNoticeEvent.class, "readFromParcel", Parcel.class);
    }

}
