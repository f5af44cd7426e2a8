/*
 * Wraps a ZHFavoriteMsg in a subclass that reports its mutating calls to a _Proxy before
 * forwarding them. The _Angel methods name ZHFavoriteMsg as the observed type, read its id and
 * build the _InnerShadow. The shadow forwards each call to the wrapped soul, or to its own
 * inherited state when soul is null. Setters, parseBytes and the two Parcelable methods carry
 * @Action numbers 1 to 9, which match the actionMethods slots and the first argument of onAction.
 * The getters forward without being reported.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHFavoriteMsg implements _Angel {

    /**
     * Ten slots for action numbers 1 to 9; slot 0 stays null, so the length is the highest action
     * number plus one.
     */
    private static final Method[] actionMethods = new Method[10];

    static {
        actionMethods[1] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setId", String.class);
        actionMethods[2] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setKey", long.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setStatus", int.class);
        actionMethods[4] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setDateTime", long.class);
        actionMethods[5] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setMessage", IMessage.class);
        actionMethods[6] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "setSyncServer", int.class);
        // parseBytes is matched on byte[] and writeToParcel on (Parcel, int). A changed signature
        // in ZHFavoriteMsg must be mirrored here and in the override carrying the same number.
        actionMethods[7] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "parseBytes", byte[].class);
        actionMethods[8] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "describeContents");
        actionMethods[9] = GodsEyeUtil.findMethod(ZHFavoriteMsg.class, "writeToParcel", Parcel.class, int.class);
    }

    @Override
    public Class<?> observableType() {
        return ZHFavoriteMsg.class;
    }

    @Override
    public Object getId(Object soul) {
        // The cast fails with ClassCastException for any other type.
        return ((ZHFavoriteMsg) soul).getId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((ZHFavoriteMsg) soul, proxy);
    }

    private static class _InnerShadow extends ZHFavoriteMsg implements _Shadow {
        private final ZHFavoriteMsg soul;
        private final _Proxy proxy;

        _InnerShadow(ZHFavoriteMsg soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ZHFavoriteMsg.class;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override
        public _Proxy getProxy() {
            return proxy;
        }

        /**
         * Getters such as getKey, getMsg, getValueBytes and getUploadValueBytes read from soul
         * without reporting, so the proxy sees writes but not reads.
         */
        @Override
        public long getKey() {
            return soul != null ? soul.getKey() : super.getKey();
        }

        @Override
        public ZHMessage getMsg() {
            return soul != null ? soul.getMsg() : super.getMsg();
        }

        @Override
        public long getDateTime() {
            return soul != null ? soul.getDateTime() : super.getDateTime();
        }

        @Override
        public byte[] getValueBytes() {
            return soul != null ? soul.getValueBytes() : super.getValueBytes();
        }

        @Override
        public String getId() {
            return soul != null ? soul.getId() : super.getId();
        }

        @Override
        public int getStatus() {
            return soul != null ? soul.getStatus() : super.getStatus();
        }

        @Override
        public long getSyncStatus() {
            return soul != null ? soul.getSyncStatus() : super.getSyncStatus();
        }

        @Override
        public int getSize() {
            return soul != null ? soul.getSize() : super.getSize();
        }

        @Override
        public int getSyncServer() {
            return soul != null ? soul.getSyncServer() : super.getSyncServer();
        }

        @Override
        public byte[] getUploadValueBytes() {
            return soul != null ? soul.getUploadValueBytes() : super.getUploadValueBytes();
        }

        @Action(value = 1)
        @Override
        public void setId(String id) {
            // The report comes first, so the proxy sees the new id while soul still holds the old
            // one.
            proxy.onAction(1, new Object[]{id});
            if (soul != null) {
                soul.setId(id);
            } else {
                super.setId(id);
            }
        }

        @Action(value = 2)
        @Override
        public void setKey(long key) {
            // The long key is boxed to Long; setStatus and setSyncServer box their int to Integer.
            proxy.onAction(2, new Object[]{key});
            if (soul != null) {
                soul.setKey(key);
            } else {
                super.setKey(key);
            }
        }

        @Action(value = 3)
        @Override
        public void setStatus(int status) {
            proxy.onAction(3, new Object[]{status});
            if (soul != null) {
                soul.setStatus(status);
            } else {
                super.setStatus(status);
            }
        }

        @Action(value = 4)
        @Override
        public void setDateTime(long dateTime) {
            proxy.onAction(4, new Object[]{dateTime});
            if (soul != null) {
                soul.setDateTime(dateTime);
            } else {
                super.setDateTime(dateTime);
            }
        }

        @Action(value = 5)
        @Override
        public void setMessage(IMessage message) {
            proxy.onAction(5, new Object[]{message});
            if (soul != null) {
                soul.setMessage(message);
            } else {
                super.setMessage(message);
            }
        }

        @Action(value = 6)
        @Override
        public void setSyncServer(int syncServer) {
            proxy.onAction(6, new Object[]{syncServer});
            if (soul != null) {
                soul.setSyncServer(syncServer);
            } else {
                super.setSyncServer(syncServer);
            }
        }

        @Action(value = 7)
        @Override
        public void parseBytes(byte[] bytes) {
            // The array reference itself goes into the argument list, so the proxy and soul see
            // the same bytes object.
            proxy.onAction(7, new Object[]{bytes});
            if (soul != null) {
                soul.parseBytes(bytes);
            } else {
                super.parseBytes(bytes);
            }
        }

        @Action(value = 8)
        @Override
        public int describeContents() {
            // Unlike in the AttachmentInfo shadow, describeContents and writeToParcel are reported
            // actions here, so parceling a favorite notifies the proxy.
            proxy.onAction(8, null);
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        @Action(value = 9)
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The flags int is boxed alongside the parcel, in call order, in the argument array.
            proxy.onAction(9, new Object[]{parcel, flags});
            if (soul != null) {
                soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

    }

}
