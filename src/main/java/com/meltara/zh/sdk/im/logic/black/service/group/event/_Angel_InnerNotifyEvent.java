/*
 * Generated companion that lets the observation framework wrap an InnerNotifyEvent. newShadow
 * returns a subclass holding the real event (soul) and a proxy. Getters and parcel calls go to the
 * soul when it is non-null, and otherwise to the shadow's inherited fields. The setters setGroupId
 * and setNotifyType report to the proxy as actions 1 and 2 before applying the change. getId
 * combines groupId and notifyType, the two @Identity getters, into one key.
 */
package com.meltara.zh.sdk.im.logic.black.service.group.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_InnerNotifyEvent implements _Angel {

    @Override
    public Class<?> observableType() {
        return InnerNotifyEvent.class;
    }

    private static final Method[] actionMethods = new Method[3];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(InnerNotifyEvent.class, "setGroupId", long.class);
        actionMethods[2] = GodsEyeUtil.findMethod(InnerNotifyEvent.class, "setNotifyType", NotifyTypeDef.class);
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((InnerNotifyEvent)soul, proxy);
    }


    @Override
    public Object getId(Object soul) {
        InnerNotifyEvent soul1 = (InnerNotifyEvent) soul;
        // Both parts go into one UnionId, so two events for the same group with different
        // notification types get different keys.
        return new UnionId(new Object[]{soul1.getGroupId(), soul1.getNotifyType()});
    }

    @Override
    public boolean hasId() {
        return true;
    }

    private static class _InnerShadow extends InnerNotifyEvent implements _Shadow {
        private final InnerNotifyEvent soul;
        private final _Proxy proxy;

        _InnerShadow(InnerNotifyEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return InnerNotifyEvent.class;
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
        public String getMsgContent() {
            return (null!=soul)? soul.getMsgContent() : super.getMsgContent();
        }

        @Override
        public NotifyTypeDef getNotifyType() {
            return (null!=soul)? soul.getNotifyType() : super.getNotifyType();
        }

        @Override
        public void readFromParcel(Parcel in) {
            if (null!=soul)  soul.readFromParcel(in); else super.readFromParcel(in);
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
        public long getNotifyTime() {
            return (null!=soul)? soul.getNotifyTime() : super.getNotifyTime();
        }

        @Override
        public long getGroupId() {
            return (null!=soul)? soul.getGroupId() : super.getGroupId();
        }

        @Action(1)
        @Override
        public void setGroupId(long groupId) {
            // Reported before the change, so the proxy is called while the identity key still
            // holds the old group id.
            proxy.onAction(1, new Object[]{groupId});
            if (null!=soul)  soul.setGroupId(groupId); else super.setGroupId(groupId);
        }

        @Action(2)
        @Override
        public void setNotifyType(NotifyTypeDef notifyType) {
            // Changing the type also changes the identity key built in getId; the proxy is told
            // before the new type is stored.
            proxy.onAction(2, new Object[]{notifyType});
            if (null!=soul)  soul.setNotifyType(notifyType); else super.setNotifyType(notifyType);
        }

    }
}
