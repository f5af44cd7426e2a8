/*
 * Lets callers watch changes to a MessageRevokeEvent by wrapping it in a shadow object. The outer
 * class names the watched type, builds shadows in newShadow and keys each event by its target id.
 * The inner shadow subclasses the event. Its getters and parcel methods go to the wrapped event
 * (the soul) when one is given, and otherwise to the shadow's own inherited state. Each setter
 * first reports an action number and its arguments to the proxy, then applies the value to that
 * same target. The static block looks up each setter by reflection and stores it at the index
 * equal to its @Action number.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_MessageRevokeEvent implements _Angel {
    private static final Method[] actionMethods = new Method[5];

    @Override
    public Class<?> observableType() {
        return MessageRevokeEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((MessageRevokeEvent) soul, proxy);
    }

    /**
     * Returns the target id boxed as a Long. A non-MessageRevokeEvent argument throws
     * ClassCastException; hasId returning true means this id is always offered.
     */
    @Override
    public Object getId(Object ob) {
        return ((MessageRevokeEvent) ob).getTargetId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    /**
     * A null soul is allowed: every override then falls back to super, so the shadow acts as a
     * standalone event.
     */
    private static class _InnerShadow extends MessageRevokeEvent implements _Shadow {
        private final MessageRevokeEvent soul;

        private final _Proxy proxy;

        _InnerShadow(MessageRevokeEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return MessageRevokeEvent.class;
        }

        @Override
        public Object getSoul() {
            return this.soul;
        }

        @Override
        public _Proxy getProxy() {
            return this.proxy;
        }

        /**
         * Delegates to the soul when present. For example, with a soul whose target id is 42, this
         * returns 42 whatever the shadow's own inherited field holds.
         */
        @Override
        public long getTargetId() {
            if (this.soul != null)
                return this.soul.getTargetId();
            return super.getTargetId();
        }

        @Override
        public boolean result() {
            if (this.soul != null)
                return this.soul.result();
            return super.result();
        }

        @Override
        public String getMsgId() {
            if (this.soul != null)
                return this.soul.getMsgId();
            return super.getMsgId();
        }

        /**
         * When a soul exists, only the soul is filled from the parcel, and the shadow's inherited
         * fields stay untouched.
         */
        @Override
        public void readFromParcel(Parcel parcel) {
            if (this.soul != null) {
                this.soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }

        @Override
        public int describeContents() {
            if (this.soul != null)
                return this.soul.describeContents();
            return super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            if (this.soul != null) {
                this.soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

        @Override
        public String getDescription() {
            if (this.soul != null)
                return this.soul.getDescription();
            return super.getDescription();
        }

        /**
         * The proxy is called before the value is stored, so during onAction the target still
         * holds the old msgId. The proxy must be non-null, because it is called without a check.
         */
        @Override
        @Action(1)
        public void setMsgId(String msgId) {
            this.proxy.onAction(
                    1, new Object[] { msgId });
            if (this.soul != null) {
                this.soul.setMsgId(msgId);
            } else {
                super.setMsgId(msgId);
            }
        }

        @Override
        @Action(2)
        public void setTargetId(long targetId) {
            // The long is boxed into a Long inside the argument array; setResult likewise boxes to
            // Boolean.
            this.proxy.onAction(
                    2, new Object[] { targetId });
            if (this.soul != null) {
                this.soul.setTargetId(targetId);
            } else {
                super.setTargetId(targetId);
            }
        }

        @Override
        @Action(3)
        public void setResult(boolean result) {
            this.proxy.onAction(
                    3, new Object[] { result });
            if (this.soul != null) {
                this.soul.setResult(result);
            } else {
                super.setResult(result);
            }
        }

        @Override
        @Action(4)
        public void setDescription(String description) {
            this.proxy.onAction(
                    4, new Object[] { description });
            if (this.soul != null) {
                this.soul.setDescription(description);
            } else {
                super.setDescription(description);
            }
        }
    }

    static {
        // Parameter types must match the setter signatures exactly, such as long.class rather than
        // Long.class, or the lookup targets a different method.
        actionMethods[1] = GodsEyeUtil.findMethod(
                MessageRevokeEvent.class, "setMsgId", new Class[] { String.class });
        actionMethods[2] = GodsEyeUtil.findMethod(
                MessageRevokeEvent.class, "setTargetId", new Class[] { long.class });
        actionMethods[3] = GodsEyeUtil.findMethod(
                MessageRevokeEvent.class, "setResult", new Class[] { boolean.class });
        actionMethods[4] = GodsEyeUtil.findMethod(
                MessageRevokeEvent.class, "setDescription", new Class[] { String.class });
    }
}
