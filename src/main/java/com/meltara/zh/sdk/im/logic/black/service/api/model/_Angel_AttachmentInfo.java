/*
 * Wraps an AttachmentInfo so that calls on it are reported to a _Proxy before they run. The outer
 * _Angel methods name the observed type, read the id of a wrapped object and build an _InnerShadow
 * around it. The shadow subclasses AttachmentInfo, so it can stand wherever an AttachmentInfo is
 * expected. Each @Action method first calls proxy.onAction with its action number and arguments,
 * then forwards to the wrapped soul, or to its own inherited state when soul is null. The static
 * actionMethods table holds the reflected AttachmentInfo methods under those same numbers, so the
 * @Action value, the onAction argument and the table slot must stay in step.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_AttachmentInfo implements _Angel {

    private static final Method[] actionMethods = new Method[24];

    static {
        // Each lookup names a method and its exact parameter types, and must match the override
        // carrying the same @Action number. For example, slot 10 is setSize(long), and the
        // shadow's setSize passes 10 to onAction.
        actionMethods[1] = GodsEyeUtil.findMethod(AttachmentInfo.class, "copy", Attachment.class);
        actionMethods[2] = GodsEyeUtil.findMethod(AttachmentInfo.class, "writeTo", Record.RecordWriter.class);
        actionMethods[3] = GodsEyeUtil.findMethod(AttachmentInfo.class, "readFrom", Record.RecordReader.class);
        actionMethods[4] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setId", String.class);
        actionMethods[5] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getType");
        actionMethods[6] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setType", int.class);
        actionMethods[7] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getName");
        actionMethods[8] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setName", String.class);
        actionMethods[9] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getSize");
        actionMethods[10] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setSize", long.class);
        actionMethods[11] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getFileId");
        actionMethods[12] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setFileId", String.class);
        actionMethods[13] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getPreSignUrl");
        actionMethods[14] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setPreSignUrl", String.class);
        actionMethods[15] = GodsEyeUtil.findMethod(AttachmentInfo.class, "getGatewayUrl");
        actionMethods[16] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setGatewayUrl", String.class);
        // hashCode, equals and toString are looked up like any other action, so these Object
        // methods are reported too.
        actionMethods[17] = GodsEyeUtil.findMethod(AttachmentInfo.class, "hashCode");
        actionMethods[18] = GodsEyeUtil.findMethod(AttachmentInfo.class, "equals", Object.class);
        actionMethods[19] = GodsEyeUtil.findMethod(AttachmentInfo.class, "readOld", Record.RecordReader.class);
        actionMethods[20] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setStatus", AttachmentStatus.class);
        actionMethods[21] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setTransferredSize", long.class);
        actionMethods[22] = GodsEyeUtil.findMethod(AttachmentInfo.class, "setPath", String.class);
        actionMethods[23] = GodsEyeUtil.findMethod(AttachmentInfo.class, "toString");
    }

    /**
     * Names the class this angel wraps; _InnerShadow returns the same class.
     */
    @Override
    public Class<?> observableType() {
        return AttachmentInfo.class;
    }

    @Override
    public Object getId(Object soul) {
        // Reads the id straight from the object; an argument that is not an AttachmentInfo fails
        // the cast with ClassCastException.
        return ((AttachmentInfo) soul).getId();
    }

    @Override
    public boolean hasId() {
        // Always true, since every AttachmentInfo exposes getId, which getId(Object) above relies
        // on.
        return true;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // Casts the object and pairs it with the proxy; both are kept for the shadow's lifetime
        // because the fields are final.
        return new _InnerShadow((AttachmentInfo) soul, proxy);
    }

    /**
     * Subclasses AttachmentInfo so it can take the original's place anywhere an AttachmentInfo is
     * typed. Its inherited fields only matter when soul is null.
     */
    private static class _InnerShadow extends AttachmentInfo implements _Shadow {
        /**
         * Target of every forwarded call; when null, the shadow acts on its own inherited
         * AttachmentInfo state.
         */
        private final AttachmentInfo soul;
        private final _Proxy proxy;

        /**
         * Implicitly runs AttachmentInfo's no-argument constructor, so the shadow's own fields
         * start at whatever that constructor sets.
         */
        _InnerShadow(AttachmentInfo soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return AttachmentInfo.class;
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
         * Plain reads such as getId, getStatus, getPath and getTransferredSize forward without
         * calling onAction, so the proxy does not see them.
         */
        @Override
        public String getId() {
            return soul != null ? soul.getId() : super.getId();
        }

        @Override
        public AttachmentStatus getStatus() {
            return soul != null ? soul.getStatus() : super.getStatus();
        }

        @Override
        public String getPath() {
            return soul != null ? soul.getPath() : super.getPath();
        }

        @Override
        public long getTransferredSize() {
            return soul != null ? soul.getTransferredSize() : super.getTransferredSize();
        }

        /**
         * Parcel reads and writes also forward silently. Because they go to soul when it is set,
         * the parceled data belongs to the wrapped object rather than to the shadow's own fields.
         */
        @Override
        protected void readFromParcel(Parcel parcel) {
            if (soul != null) {
                soul.readFromParcel(parcel);
            } else {
                super.readFromParcel(parcel);
            }
        }

        @Override
        public int describeContents() {
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            if (soul != null) {
                soul.writeToParcel(parcel, flags);
            } else {
                super.writeToParcel(parcel, flags);
            }
        }

        @Action(value = 1)
        @Override
        public void copy(Attachment remote) {
            // The proxy is told before the call forwards, so it sees the arguments while soul
            // still holds its old values. If onAction throws, the copy never runs.
            proxy.onAction(1, new Object[]{remote});
            if (soul != null) {
                soul.copy(remote);
            } else {
                super.copy(remote);
            }
        }

        @Action(value = 2)
        @Override
        public void writeTo(Record.RecordWriter recordWriter) {
            proxy.onAction(2, new Object[]{recordWriter});
            if (soul != null) {
                soul.writeTo(recordWriter);
            } else {
                super.writeTo(recordWriter);
            }
        }

        @Action(value = 3)
        @Override
        public boolean readFrom(Record.RecordReader recordReader) throws MalformedRecordException {
            proxy.onAction(3, new Object[]{recordReader});
            return soul != null ? soul.readFrom(recordReader) : super.readFrom(recordReader);
        }

        @Action(value = 4)
        @Override
        public void setId(String id) {
            proxy.onAction(4, new Object[]{id});
            if (soul != null) {
                soul.setId(id);
            } else {
                super.setId(id);
            }
        }

        @Action(value = 5)
        @Override
        public int getType() {
            // Getters pass null, not an empty array, as the argument list.
            proxy.onAction(5, null);
            return soul != null ? soul.getType() : super.getType();
        }

        @Action(value = 6)
        @Override
        public void setType(int type) {
            // The int argument is boxed to Integer in the array; setSize and setTransferredSize
            // likewise box their long to Long.
            proxy.onAction(6, new Object[]{type});
            if (soul != null) {
                soul.setType(type);
            } else {
                super.setType(type);
            }
        }

        @Action(value = 7)
        @Override
        public String getName() {
            proxy.onAction(7, null);
            return soul != null ? soul.getName() : super.getName();
        }

        @Action(value = 8)
        @Override
        public void setName(String name) {
            proxy.onAction(8, new Object[]{name});
            if (soul != null) {
                soul.setName(name);
            } else {
                super.setName(name);
            }
        }

        @Action(value = 9)
        @Override
        public long getSize() {
            proxy.onAction(9, null);
            return soul != null ? soul.getSize() : super.getSize();
        }

        @Action(value = 10)
        @Override
        public void setSize(long size) {
            proxy.onAction(10, new Object[]{size});
            if (soul != null) {
                soul.setSize(size);
            } else {
                super.setSize(size);
            }
        }

        @Action(value = 11)
        @Override
        public String getFileId() {
            proxy.onAction(11, null);
            return soul != null ? soul.getFileId() : super.getFileId();
        }

        @Action(value = 12)
        @Override
        public void setFileId(String fileId) {
            proxy.onAction(12, new Object[]{fileId});
            if (soul != null) {
                soul.setFileId(fileId);
            } else {
                super.setFileId(fileId);
            }
        }

        @Action(value = 13)
        @Override
        public String getPreSignUrl() {
            proxy.onAction(13, null);
            return soul != null ? soul.getPreSignUrl() : super.getPreSignUrl();
        }

        @Action(value = 14)
        @Override
        public void setPreSignUrl(String preSignUrl) {
            proxy.onAction(14, new Object[]{preSignUrl});
            if (soul != null) {
                soul.setPreSignUrl(preSignUrl);
            } else {
                super.setPreSignUrl(preSignUrl);
            }
        }

        @Action(value = 15)
        @Override
        public String getGatewayUrl() {
            proxy.onAction(15, null);
            return soul != null ? soul.getGatewayUrl() : super.getGatewayUrl();
        }

        @Action(value = 16)
        @Override
        public void setGatewayUrl(String gatewayUrl) {
            proxy.onAction(16, new Object[]{gatewayUrl});
            if (soul != null) {
                soul.setGatewayUrl(gatewayUrl);
            } else {
                super.setGatewayUrl(gatewayUrl);
            }
        }

        @Action(value = 17)
        @Override
        public int hashCode() {
            proxy.onAction(17, null);
            // Delegating hashCode, equals and toString makes a shadow hash, compare and print as
            // its soul would. Note that equals asks soul.equals(obj), so the comparison follows
            // AttachmentInfo's own rules.
            return soul != null ? soul.hashCode() : super.hashCode();
        }

        @Action(value = 18)
        @Override
        public boolean equals(Object obj) {
            proxy.onAction(18, new Object[]{obj});
            return soul != null ? soul.equals(obj) : super.equals(obj);
        }

        @Action(value = 19)
        @Override
        public boolean readOld(Record.RecordReader recordReader) throws MalformedRecordException {
            proxy.onAction(19, new Object[]{recordReader});
            // Like readFrom, readOld may throw MalformedRecordException after onAction has already
            // been reported.
            return soul != null ? soul.readOld(recordReader) : super.readOld(recordReader);
        }

        @Action(value = 20)
        @Override
        public void setStatus(AttachmentStatus status) {
            proxy.onAction(20, new Object[]{status});
            if (soul != null) {
                soul.setStatus(status);
            } else {
                super.setStatus(status);
            }
        }

        @Action(value = 21)
        @Override
        public void setTransferredSize(long transferredSize) {
            proxy.onAction(21, new Object[]{transferredSize});
            if (soul != null) {
                soul.setTransferredSize(transferredSize);
            } else {
                super.setTransferredSize(transferredSize);
            }
        }

        @Action(value = 22)
        @Override
        public void setPath(String path) {
            proxy.onAction(22, new Object[]{path});
            if (soul != null) {
                soul.setPath(path);
            } else {
                super.setPath(path);
            }
        }

        @Action(value = 23)
        @Override
        public String toString() {
            // toString is a reported action, so merely printing or logging the shadow notifies the
            // proxy.
            proxy.onAction(23, null);
            return soul != null ? soul.toString() : super.toString();
        }

    }

}
