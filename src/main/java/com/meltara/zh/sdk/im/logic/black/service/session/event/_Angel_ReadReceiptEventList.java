/*
 * Registers ReadReceiptEventList with the godseye observation framework. newShadow wraps a given
 * instance in _InnerShadow, a subclass that can be handed out in place of the original. Each
 * shadow method forwards to the wrapped instance (soul), or to the shadow's own inherited state
 * when soul is null. setList is the only method reported to the proxy, as action 1, before the
 * change is applied. Instances carry no identity: hasId is false and getId gives the same dummy id
 * for every object.
 */
package com.meltara.zh.sdk.im.logic.black.service.session.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ReadReceiptEventList implements _Angel {

    private static final Method[] actionMethods = new Method[2];

    static {
        // Looks setList up by name and by its erased parameter type List, so renaming setList or
        // changing its signature requires changing this lookup as well.
        actionMethods[1] = GodsEyeUtil.findMethod(ReadReceiptEventList.class, "setList", List.class);
    }

    @Override
    public Class<?> observableType() {
        return ReadReceiptEventList.class;
    }

    @Override
    public _Shadow newShadow(final Object object, _Proxy proxy) {
        // The argument must be a ReadReceiptEventList; any other object fails this cast with a
        // ClassCastException.
        return new _InnerShadow((ReadReceiptEventList) object, proxy);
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
    private static class _InnerShadow extends ReadReceiptEventList implements _Shadow {
        private final ReadReceiptEventList soul;
        private final _Proxy proxy;

        _InnerShadow(final ReadReceiptEventList soul, final _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ReadReceiptEventList.class;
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
        public List<IReadReceiptEvent> getList() {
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

        @Override
        @Action(1)
        public void setList(List<IReadReceiptEvent> list) {
            // The proxy is told first, with the new list as the only argument, so at that moment
            // the soul still holds the old list. proxy is used without a null check, so it must be
            // non-null.
            proxy.onAction(1, new Object[]{list});
            if (soul != null) {
                soul.setList(list);
            } else {
                super.setList(list);
            }
        }
    }
}
