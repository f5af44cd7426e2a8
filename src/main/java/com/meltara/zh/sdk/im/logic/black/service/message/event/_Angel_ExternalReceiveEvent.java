/*
 * Lets a _Proxy observe calls on an ExternalReceiveEvent through a wrapping subclass. newShadow
 * pairs an event, the soul, with a proxy in an _InnerShadow. Each shadow method forwards to the
 * soul, or to the shadow's own inherited state when the soul is null. Calls to setOffline,
 * writeToParcel, getMsgList, setMsgList and setMsg are first reported to the proxy through
 * onAction with their action number and arguments. getExternal, readFromParcel, isOffLine and
 * describeContents are the methods ExternalReceiveEvent marks @Darkness, and they are forwarded
 * without a report. The static actionMethods table maps those action numbers to the reflected
 * methods.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ExternalReceiveEvent implements _Angel {
    private static final Method[] actionMethods = new Method[6];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(ExternalReceiveEvent.class, "setOffline", boolean.class);
        actionMethods[2] = GodsEyeUtil.findMethod(ExternalReceiveEvent.class, "writeToParcel", Parcel.class, int.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ExternalReceiveEvent.class, "getMsgList");
        actionMethods[4] = GodsEyeUtil.findMethod(ExternalReceiveEvent.class, "setMsgList", List.class);
        actionMethods[5] = GodsEyeUtil.findMethod(ExternalReceiveEvent.class, "setMsg", ZHMessage.class);
    }

    @Override
    public Class<?> observableType() {
        return ExternalReceiveEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((ExternalReceiveEvent) soul, proxy);
    }

    @Override
    public Object getId(Object subject) {
        // Every event gets the same placeholder id and hasId reports false, so instances are not
        // told apart by identity.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    /**
     * Extending ExternalReceiveEvent lets a shadow be passed wherever the event type is expected;
     * its own inherited fields only matter when no soul is given.
     */
    private static class _InnerShadow extends ExternalReceiveEvent implements _Shadow {
        private final ExternalReceiveEvent soul;

        private final _Proxy proxy;

        _InnerShadow(ExternalReceiveEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ExternalReceiveEvent.class;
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
        public String getExternal() {
            if (soul != null) {
                return soul.getExternal();
            } else {
                return super.getExternal();
            }
        }

        @Override
        public void readFromParcel(Parcel in) {
            if (soul != null) {
                soul.readFromParcel(in);
            } else {
                super.readFromParcel(in);
            }
        }

        @Override
        public boolean isOffLine() {
            if (soul != null) {
                return soul.isOffLine();
            } else {
                return super.isOffLine();
            }
        }

        @Override
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            } else {
                return super.describeContents();
            }
        }

        @Override
        @Action(1)
        public void setOffline(boolean offline) {
            // The proxy is told about the call, with its arguments boxed in an array, before the
            // state actually changes.
            proxy.onAction(1, new Object[]{offline});
            if (soul != null) {
                soul.setOffline(offline);
            } else {
                super.setOffline(offline);
            }
        }

        @Override
        @Action(2)
        public void writeToParcel(Parcel dest, int flags) {
            proxy.onAction(2, new Object[]{dest, flags});
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Override
        @Action(3)
        public List<ZHMessage> getMsgList() {
            // Actions with no arguments pass null rather than an empty array.
            proxy.onAction(3, null);
            if (soul != null) {
                return soul.getMsgList();
            } else {
                return super.getMsgList();
            }
        }

        @Override
        @Action(4)
        public void setMsgList(List<ZHMessage> msgList) {
            proxy.onAction(4, new Object[]{msgList});
            if (soul != null) {
                soul.setMsgList(msgList);
            } else {
                super.setMsgList(msgList);
            }
        }

        @Override
        @Action(5)
        public void setMsg(ZHMessage msg) {
            proxy.onAction(5, new Object[]{msg});
            if (soul != null) {
                soul.setMsg(msg);
            } else {
                super.setMsg(msg);
            }
        }
    }
}
