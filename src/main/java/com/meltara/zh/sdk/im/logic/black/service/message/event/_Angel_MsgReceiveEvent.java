/*
 * Wraps a MsgReceiveEvent in an observable shadow, keyed by target id. newShadow pairs an event
 * (the soul) with a proxy. The shadow's getters and parcel methods read from the soul when it is
 * present, and otherwise from the inherited fields. Each setter reports its action number and
 * arguments to the proxy before applying the change to that same target. A static block resolves
 * the four setters by reflection into actionMethods, indexed by their @Action values.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_MsgReceiveEvent implements _Angel {
    private static final Method[] actionMethods = new Method[5];

    @Override
    public Class<?> observableType() {
        return MsgReceiveEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The cast throws ClassCastException for any other type, while a null soul passes the cast
        // and yields a shadow that uses its own inherited state.
        return new _InnerShadow((MsgReceiveEvent) soul, proxy);
    }

    @Override
    public Object getId(Object ob) {
        // Boxes the long target id. hasId below declares that every event of this type has such a
        // key.
        return ((MsgReceiveEvent) ob).getTargetId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    /**
     * Subclassing MsgReceiveEvent lets the shadow stand in wherever the real event is expected,
     * while each call is routed through the checks below.
     */
    private static class _InnerShadow extends MsgReceiveEvent implements _Shadow {
        private final MsgReceiveEvent soul;

        private final _Proxy proxy;

        _InnerShadow(MsgReceiveEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return MsgReceiveEvent.class;
        }

        @Override
        public Object getSoul() {
            return this.soul;
        }

        @Override
        public _Proxy getProxy() {
            return this.proxy;
        }

        @Override
        public long getTargetId() {
            if (this.soul != null)
                return this.soul.getTargetId();
            return super.getTargetId();
        }

        /**
         * getMsgList returns List<IMessage>, although the setters take ZHMessage values. Whatever
         * list the soul or superclass exposes is returned as is.
         */
        @Override
        public List<IMessage> getMsgList() {
            if (this.soul != null)
                return this.soul.getMsgList();
            return super.getMsgList();
        }

        @Override
        public boolean isOffline() {
            if (this.soul != null)
                return this.soul.isOffline();
            return super.isOffline();
        }

        @Override
        public void readFromParcel(Parcel parcel) {
            if (this.soul != null) {
                this.soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }

        @Override
        public boolean isHistory() {
            if (this.soul != null)
                return this.soul.isHistory();
            return super.isHistory();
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

        /**
         * The argument array keeps parameter order, {msgList, offline}, with offline boxed to
         * Boolean. The proxy sees it before the list is stored, and a null proxy throws before any
         * change is made.
         */
        @Override
        @Action(1)
        public void setMsgList(List<ZHMessage> msgList, boolean offline) {
            this.proxy.onAction(
                    1, new Object[] { msgList, offline });
            if (this.soul != null) {
                this.soul.setMsgList(msgList, offline);
            } else {
                super.setMsgList(msgList, offline);
            }
        }

        @Override
        @Action(2)
        public void setHistory(boolean history) {
            this.proxy.onAction(
                    2, new Object[] { history });
            if (this.soul != null) {
                this.soul.setHistory(history);
            } else {
                super.setHistory(history);
            }
        }

        /**
         * Carries a single message with the same offline flag. It is reported as action 3,
         * separate from the list form.
         */
        @Override
        @Action(3)
        public void setMsg(ZHMessage msg, boolean offline) {
            this.proxy.onAction(
                    3, new Object[] { msg, offline });
            if (this.soul != null) {
                this.soul.setMsg(msg, offline);
            } else {
                super.setMsg(msg, offline);
            }
        }

        /**
         * As with the other setters, the soul is updated when it is present, otherwise the
         * shadow's own inherited field is.
         */
        @Override
        @Action(4)
        public void setTargetId(long targetId) {
            this.proxy.onAction(
                    4, new Object[] { targetId });
            if (this.soul != null) {
                this.soul.setTargetId(targetId);
            } else {
                super.setTargetId(targetId);
            }
        }
    }

    static {
        // Because of erasure, the lookup key for setMsgList(List<ZHMessage>, boolean) is the raw
        // List.class with boolean.class.
        actionMethods[1] = GodsEyeUtil.findMethod(
                MsgReceiveEvent.class, "setMsgList", new Class[] { List.class, boolean.class });
        actionMethods[2] = GodsEyeUtil.findMethod(
                MsgReceiveEvent.class, "setHistory", new Class[] { boolean.class });
        actionMethods[3] = GodsEyeUtil.findMethod(
                MsgReceiveEvent.class, "setMsg", new Class[] { ZHMessage.class, boolean.class });
        actionMethods[4] = GodsEyeUtil.findMethod(
                MsgReceiveEvent.class, "setTargetId", new Class[] { long.class });
    }
}
