/*
 * Generated companion that lets the observation framework wrap a GroupChangeEventList. newShadow
 * builds a subclass instance holding the real object (the soul) and a proxy. Each overridden list
 * and parcel method forwards to the soul when it is non-null, and otherwise to the shadow's own
 * inherited list. Because every GroupChangeEventList method is marked @Darkness, none of these
 * overrides calls proxy.onAction, and the type has no identity.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.group.GroupChangeResult;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_GroupChangeEventList implements _Angel {

    @Override
    public Class<?> observableType() {
        return GroupChangeEventList.class;
    }

    private static final Method[] actionMethods = new Method[1];
    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The cast throws ClassCastException if soul is not a GroupChangeEventList.
        return new _InnerShadow((GroupChangeEventList)soul, proxy);
    }


    @Override
    public Object getId(Object soul) {
        // GroupChangeEventList has no @Identity getter, so all instances share the dummy id and
        // hasId reports false.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    private static class _InnerShadow extends GroupChangeEventList implements _Shadow {
        private final GroupChangeEventList soul;
        private final _Proxy proxy;

        _InnerShadow(GroupChangeEventList soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return GroupChangeEventList.class;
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
        public void add(GroupChangeResult resultImpl) {
            // A null soul means the shadow works on its own state inherited from
            // GroupChangeEventList, so it still behaves as a standalone list.
            if (null!=soul)  soul.add(resultImpl); else super.add(resultImpl);
        }

        @Override
        public void addAll(List<GroupChangeResult> tList) {
            if (null!=soul)  soul.addAll(tList); else super.addAll(tList);
        }

        @Override
        public List<GroupChangeResult> getList() {
            return (null!=soul)? soul.getList() : super.getList();
        }

        @Override
        public void readFromParcel(Parcel source) {
            if (null!=soul)  soul.readFromParcel(source); else super.readFromParcel(source);
        }

        @Override
        public int describeContents() {
            return (null!=soul)? soul.describeContents() : super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (null!=soul)  soul.writeToParcel(dest, flags); else super.writeToParcel(dest, flags);
        }
        
    }
}
