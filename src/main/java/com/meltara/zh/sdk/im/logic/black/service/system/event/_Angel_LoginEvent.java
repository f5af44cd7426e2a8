/*
 * Supplies the framework with a shadow for LoginEvent that stands in for a wrapped event, the
 * soul, and reports one action to a proxy. Every overridden getter and parcel method delegates to
 * the soul when there is one, and otherwise to the shadow's own inherited fields. setChangeDevice
 * is action 1: it tells the proxy the new value before applying it. Events are identified by their
 * login status.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

/**
 * Angel impl
 */
@Keep
public final class _Angel_LoginEvent implements _Angel {

    private static class _InnerShadow extends LoginEvent implements _Shadow {

        @Override
        public Class<?> observableType() {
            return LoginEvent.class;
        }

        private final LoginEvent soul;
        private final _Proxy proxy;

        /**
         * The implicit super() uses LoginEvent's empty constructor, so the fallback fields start
         * as a null status, null tips and false.
         */
        _InnerShadow(LoginEvent soul, _Proxy proxy) {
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
        public boolean isChangeDevice() {
            return soul != null ? soul.isChangeDevice() : super.isChangeDevice();
        }

        @Override
        public LoginStatus getLoginStatus() {
            if (soul != null) {
                return soul.getLoginStatus();
            }
            return super.getLoginStatus();
        }

        @Override
        public String getTips() {
            return soul != null ? soul.getTips() : super.getTips();
        }

        @Override
        protected void readFromParcel(Parcel dest) {
            if (soul != null) {
                soul.readFromParcel(dest);
            } else {
                super.readFromParcel(dest);
            }
        }

        @Override
        public int describeContents() {
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        /**
         * With no soul, this writes the shadow's own status, which must be non-null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Override
        @Action(1)
        public void setChangeDevice(boolean changeDevice) {
            // The argument is boxed into an Object array, so the proxy sees the value before it is
            // stored.
            proxy.onAction(1, new Object[]{Boolean.valueOf(changeDevice)});
            if (soul != null) {
                soul.setChangeDevice(changeDevice);
            } else {
                super.setChangeDevice(changeDevice);
            }
        }

    }

    private final static Method[] actionMethods = new Method[2];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(LoginEvent.class, "setChangeDevice", boolean.class);
    }

    @Override
    public Class<?> observableType() {
        return LoginEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((LoginEvent) soul, proxy);
    }

    @Override
    public boolean hasId() {
        return true;
    }

    @Override
    public Object getId(Object event) {
        // Events with the same LoginStatus share an id; an argument that is not a LoginEvent
        // throws ClassCastException.
        return ((LoginEvent) event).getLoginStatus();
    }

}
