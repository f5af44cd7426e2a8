/*
 * Forwards OpticNerve.transActions calls across Binder. A Proxy writes the action class, parameter
 * and ActionNode into transaction 2. RemoteOpticNerve's onTrans reads them back in the same order
 * and passes them to the wrapped local OpticNerve. asInterface chooses between the local object
 * and a Proxy. Nothing is returned to the caller: the Proxy ignores the reply and any exception.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.meltara.zhaohu.godseye.ActionNode;
import org.meltara.zhaohu.godseye.OpticNerve;

class RemoteOpticNerve extends BeyondBinder {
    private static final String DESCRIPTOR = "com.meltara.zh.sdk.im.framework.RemoteOpticNerve";

    private final OpticNerve localOpticNerve;

    /**
     * Returns null for a null binder, the wrapped OpticNerve for a local RemoteOpticNerve, and a
     * Proxy for anything else.
     */
    public static OpticNerve asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof RemoteOpticNerve) {
            return ((RemoteOpticNerve) iface).localOpticNerve;
        }
        return new Proxy(binder);
    }

    RemoteOpticNerve(OpticNerve opticNerve) {
        this.localOpticNerve = opticNerve;
    }

    @Override
    protected boolean onTrans(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 2:
                // 转发动作：动作类 + 参数 + 动作节点
                data.enforceInterface(DESCRIPTOR);
                ClassLoader loader = ZHBaseClient.loader();
                // The read order must match the Proxy's write order: Serializable class, then
                // value, then Parcelable.
                localOpticNerve.transActions((Class<?>) data.readSerializable(), data.readValue(loader)
                        , (ActionNode) data.readParcelable(loader));
                return true;
        }
        return false;
    }

    static class Proxy extends BeyondProxy implements OpticNerve, IInterface {

        protected Proxy(IBinder remote) {
            super(remote);
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        @Override
        public void transActions(Class<?> actionCls, Object param, ActionNode actionNode) {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeSerializable(actionCls);
                _data.writeValue(param);
                // The ActionNode is written with no parcelable flags. The receiver reads it back
                // with the SDK class loader.
                _data.writeParcelable(actionNode, 0);
                transact2(2, _data, _reply, 0);
            } catch (Exception e) {
                // 远程调用失败时忽略异常
            } finally {
                _data.recycle();
                _reply.recycle();
            }
        }
    }
}
