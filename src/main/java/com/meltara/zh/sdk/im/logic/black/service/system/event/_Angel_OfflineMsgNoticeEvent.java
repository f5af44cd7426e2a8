/*
 * Supplies the framework with a shadow for OfflineMsgNoticeEvent that wraps an event, the soul,
 * and forwards calls to it, or to its own inherited state when the soul is null. readFromParcel is
 * the one tracked action: the proxy is told, with the parcel as its argument, before the notice is
 * read. Each event's id is its notice.
 */
package com.meltara.zh.sdk.im.logic.black.service.system.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;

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
public final class _Angel_OfflineMsgNoticeEvent implements _Angel {

    private static class _InnerShadow extends OfflineMsgNoticeEvent implements _Shadow {

        @Override
        public Class<?> observableType() {
            return OfflineMsgNoticeEvent.class;
        }

        private final OfflineMsgNoticeEvent soul;
        private final _Proxy proxy;

        _InnerShadow(OfflineMsgNoticeEvent soul, _Proxy proxy) {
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

        /**
         * Without a soul, this returns the shadow's own notice, which is null unless
         * readFromParcel ran on it.
         */
        @Override
        public OfflineMSGNotice getNotice() {
            if (soul != null) {
                return soul.getNotice();
            }
            return super.getNotice();
        }

        @Override
        public int describeContents() {
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        /**
         * Without a soul, the shadow's own notice is written and must be non-null.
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
        public void readFromParcel(Parcel dest) {
            // The proxy receives the parcel itself before any bytes are read from it.
            proxy.onAction(1, new Object[]{dest});
            if (soul != null) {
                soul.readFromParcel(dest);
            } else {
                super.readFromParcel(dest);
            }
        }

    }

    private final static Method[] actionMethods = new Method[2];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(OfflineMsgNoticeEvent.class, "readFromParcel", Parcel.class);
    }

    @Override
    public Class<?> observableType() {
        return OfflineMsgNoticeEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((OfflineMsgNoticeEvent) soul, proxy);
    }

    @Override
    public boolean hasId() {
        return true;
    }

    @Override
    public Object getId(Object event) {
        // Events with the same OfflineMSGNotice share an id; the cast requires an
        // OfflineMsgNoticeEvent.
        return ((OfflineMsgNoticeEvent) event).getNotice();
    }

}
