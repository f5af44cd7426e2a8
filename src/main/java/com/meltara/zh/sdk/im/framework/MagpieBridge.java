/*
 * Lets one process call methods on local objects held in another. In the caller, ProxyHandler
 * serves as a java.lang.reflect.Proxy handler and writes the target's index, method name,
 * parameter types and arguments. In the owning process, onTrans looks the method up by reflection
 * on lovers[index] and invokes it. The reply starts with a status int: 0 followed by the return
 * value, or 1 followed by an error message. Large payloads go through BeyondBinder's chunking.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 两个进程间的Binder，可以传输灵活类型的数据
 * Binder桥接
 */
class MagpieBridge extends BeyondBinder {

    private static final String DESCRIPTOR = "com.meltara.zh.sdk.im.framework.MagpieBridge";

    /**
     * Targets are addressed by index, so both sides must agree on the ordering; an index out of
     * range comes back as a status 1 error.
     */
    private final Object[] lovers;

    MagpieBridge(Object[] lovers) {
        this.lovers = lovers;
    }

    @Override
    protected boolean onTrans(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        Object val;
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_proxy: {
                try {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must mirror ProxyHandler.invoke exactly, so that BeyondBinder
                    // then finds its porter binder right after the argument array.
                    Object lover = lovers[data.readInt()];
                    String funName = data.readString();
                    Class<?>[] funParamType = ParcelTool.readTypeArray(data);
                    // getMethod matches public methods only, and the parameter types must equal
                    // the declared ones exactly; for example, int.class does not match
                    // Integer.class.
                    Method fun = lover.getClass().getMethod(funName, funParamType);
                    Object[] invokeParams = data.readArray(ZHBaseClient.loader());
                    val = fun.invoke(lover, invokeParams);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    reply.writeInt(1);
                    // The remote side sees the exception thrown by the target method itself, not
                    // the reflection wrapper.
                    reply.writeString(e.getCause().toString());
                    return true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    reply.writeInt(1);
                    reply.writeString(e.toString());
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    reply.writeInt(1);
                    reply.writeString(e.toString());
                    return true;
                }
                // If the value cannot be marshalled, the status slot is rewritten to 1 and a
                // message follows, so the caller reads an error instead of a partial value.
                int pos = reply.dataPosition();
                reply.writeInt(0);
                try {
                    reply.writeValue(val);
                } catch (Throwable e) {
                    reply.setDataPosition(pos);
                    reply.writeInt(1);
                    reply.writeString(TipsStr.not_supported_value(val));
                }
                return true;
            }
        }
        return false;
    }

    //调用源
    static class ProxyHandler extends BeyondProxy implements InvocationHandler {
        /**
         * Index into the remote bridge's lovers array, sent with every call.
         */
        private final int id;

        ProxyHandler(int id, IBinder remote) {
            super(remote);
            this.id = id;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Parcel data = Parcel.obtain();
            Parcel out = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(id);
                data.writeString(method.getName());
                ParcelTool.writeTypeArray(data, method.getParameterTypes());
                data.writeArray(args);
                // transact2 may hand back a different Parcel; assigning it to out makes the
                // finally block recycle the one actually returned.
                out = transact2(TRANSACTION_proxy, data, out, 0);
                // 没有异常，第一个值为0，有异常，值为1.
                int state = out.readInt();
                if (state != 0) {
                    // Remote failures surface here as a RuntimeException carrying the message sent
                    // back.
                    throw new RuntimeException(out.readString());
                }
                return out.readValue(ZHBaseClient.loader());
            } finally {
                data.recycle();
                out.recycle();
            }
        }
    }

    /**
     * Numbered from BeyondBinder.FIRST_CALL_TRANSACTION, one above the chunked-call code.
     */
    private static final int TRANSACTION_proxy = FIRST_CALL_TRANSACTION;
}
