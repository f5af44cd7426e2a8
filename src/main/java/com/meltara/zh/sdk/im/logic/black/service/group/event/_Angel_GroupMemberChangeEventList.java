/*
 * Generated companion that lets the observation framework wrap a GroupMemberChangeEventList and
 * see its changes. newShadow returns a subclass that keeps the real object (soul) and a proxy.
 * Reads and parcel calls forward to the soul when it is present, and otherwise to the shadow's
 * inherited state. The two mutating methods, setGroupId and add, first report themselves to the
 * proxy as actions 1 and 2, then apply the change. getId returns the groupId, so batches are told
 * apart by group.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.group.MemberChangeResult;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_GroupMemberChangeEventList implements _Angel {

    @Override
    public Class<?> observableType() {
        return GroupMemberChangeEventList.class;
    }

    private static final Method[] actionMethods = new Method[3];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(GroupMemberChangeEventList.class, "setGroupId", long.class);
        actionMethods[2] = GodsEyeUtil.findMethod(GroupMemberChangeEventList.class, "add", MemberChangeResult.class);
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((GroupMemberChangeEventList)soul, proxy);
    }


    @Override
    public Object getId(Object soul) {
        // The long is boxed to a Long and matches the @Identity getter on the observable.
        return ((GroupMemberChangeEventList)soul).getGroupId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    private static class _InnerShadow extends GroupMemberChangeEventList implements _Shadow {
        private final GroupMemberChangeEventList soul;
        private final _Proxy proxy;

        _InnerShadow(GroupMemberChangeEventList soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return GroupMemberChangeEventList.class;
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
        public List<MemberChangeResult> getList() {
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

        @Override
        public long getGroupId() {
            return (null!=soul)? soul.getGroupId() : super.getGroupId();
        }

        @Action(1)
        @Override
        public void setGroupId(long groupId) {
            // The proxy is told first, while the old groupId is still in place, with the argument
            // boxed into a one-element array.
            proxy.onAction(1, new Object[]{groupId});
            if (null!=soul)  soul.setGroupId(groupId); else super.setGroupId(groupId);
        }

        @Action(2)
        @Override
        public void add(MemberChangeResult resultImpl) {
            proxy.onAction(2, new Object[]{resultImpl});
            // Follows the setGroupId pattern: report action 2, then append to the soul's list, or
            // to the shadow's own list when there is no soul.
            if (null!=soul)  soul.add(resultImpl); else super.add(resultImpl);
        }

    }
}
