package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.ICmdMsg;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

/******************************
 * <p>
 * Source: Find usages about OfflineCmdMsgReceiveEvent
 *
 * @see OfflineCmdMsgReceiveEvent
 *****************************/
@Keep
public final class _Angel_OfflineCmdMsgReceiveEvent implements _Angel {

    private static final Method[] actionMethods = new Method[5];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(OfflineCmdMsgReceiveEvent.class, "setHasNext", boolean.class);
        actionMethods[2] = GodsEyeUtil.findMethod(OfflineCmdMsgReceiveEvent.class, "isHasNext");
        actionMethods[3] = GodsEyeUtil.findMethod(OfflineCmdMsgReceiveEvent.class, "getMsgList");
        actionMethods[4] = GodsEyeUtil.findMethod(OfflineCmdMsgReceiveEvent.class, "setMsgList", List.class);
    }

    @Override
    public _Shadow newShadow(Object target, _Proxy proxy) {
        return new _InnerShadow((OfflineCmdMsgReceiveEvent) target, proxy);
    }

    @Override
    public Class<?> observableType() {
        return OfflineCmdMsgReceiveEvent.class;
    }

    @Override
    public Object getId(Object target) {
        // This event has no identity: every instance reports DUMMY_ID, and hasId is false.
        return UnionId.DUMMY_ID;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    private static class _InnerShadow extends OfflineCmdMsgReceiveEvent implements _Shadow {

        private final OfflineCmdMsgReceiveEvent soul;
        private final _Proxy proxy;

        _InnerShadow(OfflineCmdMsgReceiveEvent target, _Proxy proxy) {
            this.soul = target;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return OfflineCmdMsgReceiveEvent.class;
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
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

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
        public void setHasNext(boolean hasNext) {
            proxy.onAction(1, new Object[]{hasNext});

            if (soul != null) {
                soul.setHasNext(hasNext);
            } else {
                super.setHasNext(hasNext);
            }
        }

        @Override
        @Action(2)
        public boolean isHasNext() {
            proxy.onAction(2, null);

            if (soul != null) {
                return soul.isHasNext();
            }
            return super.isHasNext();
        }

        @Override
        @Action(3)
        public List<ICmdMsg> getMsgList() {
            proxy.onAction(3, null);

            if (soul != null) {
                return soul.getMsgList();
            }
            return super.getMsgList();
        }

        @Override
        @Action(4)
        public void setMsgList(List<ICmdMsg> msgList) {
            // The same list reference is handed to the proxy and to soul.
            proxy.onAction(4, new Object[]{msgList});

            if (soul != null) {
                soul.setMsgList(msgList);
            } else {
                super.setMsgList(msgList);
            }
        }
    }
}
