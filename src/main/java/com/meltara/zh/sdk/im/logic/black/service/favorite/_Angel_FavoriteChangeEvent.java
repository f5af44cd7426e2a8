/*
 * Registers FavoriteChangeEvent with the event framework as an observable without identity: getId
 * returns the dummy id and hasId is false. newShadow wraps a real event, the soul, in
 * _InnerShadow. That subclass forwards each getter and Parcelable call to the soul, or to its own
 * inherited state when the soul is null. The three Parcelable methods first report themselves to
 * the proxy by action number. actionMethods maps those same numbers to reflected methods, so the
 * @Action value, the onAction argument and the array index must match.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.favorite.constant.FavoriteChangeType;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_FavoriteChangeEvent implements _Angel {

    /**
     * Sized four so that action numbers 1 to 3 can be used directly as indexes.
     */
    private static final Method[] actionMethods = new Method[4];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(FavoriteChangeEvent.class, "describeContents");
        actionMethods[2] = GodsEyeUtil.findMethod(FavoriteChangeEvent.class, "writeToParcel",
                Parcel.class, int.class);
        actionMethods[3] = GodsEyeUtil.findMethod(FavoriteChangeEvent.class, "readFromParcel",
                Parcel.class);
    }

    @Override
    public Class<?> observableType() {
        return FavoriteChangeEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // A non-null soul of any other type makes this cast throw ClassCastException.
        return new _InnerShadow((FavoriteChangeEvent) soul, proxy);
    }

    @Override
    public Object getId(Object soul) {
        // Every instance reports this same id.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    private static class _InnerShadow extends FavoriteChangeEvent implements _Shadow {
        private final FavoriteChangeEvent soul;

        private final _Proxy proxy;

        _InnerShadow(FavoriteChangeEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return FavoriteChangeEvent.class;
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
        public IFavoriteMsg getMsg() {
            // Plain getters are forwarded without notifying the proxy. Only the methods marked
            // @Action notify it.
            if (soul != null) {
                return soul.getMsg();
            }
            return super.getMsg();
        }

        @Override
        public FavoriteChangeType getType() {
            if (soul != null) {
                return soul.getType();
            }
            return super.getType();
        }

        @Action(1)
        @Override
        public int describeContents() {
            // The proxy is told before the call is forwarded, so it sees the action even if the
            // forwarded call throws. The proxy must therefore not be null.
            proxy.onAction(1, null);
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Action(2)
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Arguments are passed in declaration order in an Object array, so flags arrives boxed
            // as an Integer.
            proxy.onAction(2, new Object[] {dest, flags});
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Action(3)
        @Override
        public void readFromParcel(Parcel source) {
            // Notifies the proxy with action 3, matching actionMethods[3], which holds the
            // reflected readFromParcel.
            proxy.onAction(3, new Object[] {source});
            if (soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }
        }
    }
}
