/*
 * Registers FavoriteChangeEventList with the event framework as an observable without identity;
 * this is the type PullFavoriteMsgReq publishes. Its _InnerShadow forwards add, getList and the
 * Parcelable methods to the wrapped list, or to its own inherited state when none was given.
 * Unlike the single-event shadow, none of these calls notifies the proxy.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.favorite.FavoriteChangeResult;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_FavoriteChangeEventList implements _Angel {

    private static final Method[] actionMethods = new Method[1];

    @Override
    public Class<?> observableType() {
        return FavoriteChangeEventList.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The shadow works on the soul's state, so add on the shadow changes what the soul's
        // getList returns.
        return new _InnerShadow((FavoriteChangeEventList) soul, proxy);
    }

    @Override
    public Object getId(Object soul) {
        // Every list reports the same dummy id, matching hasId returning false.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    private static class _InnerShadow extends FavoriteChangeEventList implements _Shadow {
        private final FavoriteChangeEventList soul;

        private final _Proxy proxy;

        _InnerShadow(FavoriteChangeEventList soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return FavoriteChangeEventList.class;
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
        public void add(FavoriteChangeResult item) {
            // When a soul exists, the shadow's own inherited list is never touched, so reads and
            // writes through the shadow stay consistent.
            if (soul != null) {
                soul.add(item);
            } else {
                super.add(item);
            }
        }

        @Override
        public List<FavoriteChangeResult> getList() {
            // Returns whatever the soul's getList returns. The shadow keeps no contents of its own
            // while a soul exists.
            if (soul != null) {
                return soul.getList();
            }
            return super.getList();
        }

        @Override
        public void readFromParcel(Parcel source) {
            // Reads into the soul, so unparceled data ends up in the wrapped list and not in the
            // shadow.
            if (soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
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
        public void writeToParcel(Parcel dest, int flags) {
            if (soul != null) {
                // Parceling goes straight to the soul, so the data written is the soul's contents.
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }
    }
}
