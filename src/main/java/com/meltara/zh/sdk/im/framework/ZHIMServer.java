/*
 * Defines the binder contract between SDK processes and the background IM process, with
 * hand-written marshalling in the style of an AIDL stub. Stub decodes four transactions in
 * onTrans, resolves service and method by name through ServiceInfo, and calls the target by
 * reflection. Proxy is the caller-side encoder that asInterface returns for a binder from another
 * process. Arguments travel as Parcel values, as ResultCallback binders, or, for interface
 * arguments Parcel cannot write, as an index served by a MagpieBridge binder in a reserved slot.
 * Replies start with INVOKE_SUCCESS and a value, or INVOKE_EXCEPTION, a code and a message.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.meltara.zhaohu.godseye.OpticNerve;

interface ZHIMServer extends IInterface {
    /**
     * findService returns these widened to int: -1 when the service is still absent after waiting,
     * -2 when the wait was interrupted. 0 means found.
     */
    byte MANAGER_NOT_EXIST = -1;
    byte MANAGER_NOT_INIT = -2;

    int findService(String serviceName) throws RemoteException;

    Object invokeService(String serviceName, String methodName, Class<?>[] paramTypes, Object[] params) throws ZHException;

    void regOpticNerve(OpticNerve opticNerve) throws RemoteException;

    void getInitResult(ResultCallback<Void> result) throws RemoteException;

    abstract class Stub extends BeyondBinder implements ZHIMServer {
        private static final String DESCRIPTOR = "com.meltara.zh.sdk.im.framework.ZHIMServer";

        /**
         * First int of every invokeService reply; it tells Proxy how to read the rest.
         */
        private static final byte INVOKE_SUCCESS = 0;
        private static final byte INVOKE_EXCEPTION = -1;
        /**
         * For each ordinary argument Stub reads one int. It treats this value as the interface
         * marker and anything else as the start of a Parcel value.
         */
        private static final int VAL_INTERFACE = Integer.MAX_VALUE;

        /**
         * Codes start at FIRST_CALL_TRANSACTION + 1, and Stub and Proxy share these constants, so
         * both sides agree on the numbering.
         */
        private static final int TRANSACTION_getInitResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_findService = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_invokeService = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_regOpticNerve = IBinder.FIRST_CALL_TRANSACTION + 4;

        Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A caller in the same process gets the Stub itself through queryLocalInterface and calls
         * it directly, with no parcelling. Otherwise the binder is wrapped in Proxy.
         */
        public static ZHIMServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ZHIMServer) {
                return ((ZHIMServer) iface);
            }
            return new Proxy(obj);
        }

        /**
         * In-process path. The method is looked up by name only and paramTypes is not used.
         * Failures come out as ZHException with the same codes the remote path writes; for
         * InvocationTargetException the message is the cause's toString.
         */
        @Override
        public Object invokeService(String serviceName, String methodName, Class<?>[] paramTypes,
                                    Object[] params) throws ZHException {
            ServiceInfo s = getServiceInfo(serviceName);
            if (s == null) {
                throw new ZHException(101002, TipsStr.no_service(serviceName));
            }

            MethodInfo methodInfo = s.method(methodName);
            if (methodInfo == null) {
                throw new ZHException(101003, TipsStr.no_method_in_service(methodName, serviceName));
            }
            try {
                return methodInfo.method.invoke(s.serviceInstance, params);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new ZHException(101002, e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new ZHException(101003, e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                throw new ZHException(101005, e.getCause().toString());
            }
        }

        abstract ServiceInfo getServiceInfo(String serviceName);

        /**
         * Failure reply layout: INVOKE_EXCEPTION, then the code, then the message.
         * Proxy.invokeService reads these back into a ZHException.
         */
        private static void replyException(Parcel reply, int errType, String message) {
            reply.writeInt(INVOKE_EXCEPTION);
            reply.writeInt(errType);
            reply.writeString(message);
        }

        /**
         * Writes INVOKE_SUCCESS and the return value. A reflection failure writes an exception
         * reply instead and returns: 101002 for access, 101003 for bad arguments, 101005 for an
         * exception thrown by the service.
         */
        private static void invoke(Object instance, Method m, Object[] params, Parcel reply) {
            Object ret;
            try {
                ret = m.invoke(instance, params);
            } catch (IllegalAccessException x) {
                x.printStackTrace();
                replyException(reply, 101002, x.toString());
                return;
            } catch (IllegalArgumentException x) {
                x.printStackTrace();
                replyException(reply, 101003, x.toString());
                return;
            } catch (InvocationTargetException x) {
                x.printStackTrace();
                replyException(reply, 101005, x.getCause().toString());
                return;
            }
            reply.writeInt(INVOKE_SUCCESS);
            try {
                reply.writeValue(ret);
            } catch (Throwable x) {
                x.printStackTrace();
                // Rewinds to the start so the exception header overwrites the success marker and
                // any partly written value. Proxy then reads INVOKE_EXCEPTION with code 101004.
                reply.setDataPosition(0);
                replyException(reply, 101004, TipsStr.not_supported_value(ret));
            }
        }

        @SuppressWarnings("all")
        @Override
        protected boolean onTrans(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getInitResult: {
                    data.enforceInterface(DESCRIPTOR);
                    getInitResult(RemoteCallback.asInterface(data.readStrongBinder()));
                    return true;
                }

                case TRANSACTION_findService: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = findService(data.readString());
                    reply.writeInt(ret);
                    return true;
                }

                case TRANSACTION_invokeService: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    // The service is resolved before the method name is read. A missing service
                    // ends the transaction with an exception reply, and the rest of data stays
                    // unread.
                    ServiceInfo s = getServiceInfo(serviceName);
                    if (s == null) {
                        replyException(reply, 101002, TipsStr.no_service(serviceName));
                        return true;
                    }

                    String methodName = data.readString();
                    MethodInfo methodInfo = s.method(methodName);
                    if (methodInfo == null) {
                        replyException(reply, 101003, TipsStr.no_method_in_service(methodName, serviceName));
                        return true;
                    }

                    Class<?>[] paramTypes = methodInfo.parameterTypes;
                    // For methods with no parameters Proxy writes no bridge slot, so nothing more
                    // is read.
                    if (paramTypes == null || paramTypes.length == 0) {
                        invoke(s.serviceInstance, methodInfo.method, null, reply);
                        return true;
                    }

                    // Invocation holds the bridge binder and decoded args during the call, so
                    // getParallelAs can map an argument back to its index. It is cleared in
                    // finally, so none of this outlives the call.
                    Invocation invo = Invocation.obtain();
                    try {
                        // Read for every call that has parameters, because Proxy always reserves
                        // this slot with null. It holds a MagpieBridge only when some argument was
                        // sent by index.
                        invo.bridgeBinder = data.readStrongBinder();
                        invo.args = new Object[paramTypes.length];
                        ClassLoader classLoader = ZHBaseClient.loader();
                        for (int i = 0; i < paramTypes.length; i++) {
                            // A ResultCallback argument takes one binder slot. A null result from
                            // asInterface becomes EMPTY_CALLBACK, so the service always receives a
                            // callback object.
                            if (paramTypes[i] == ResultCallback.class) {
                                invo.args[i] = RemoteCallback.asInterface(data.readStrongBinder());
                                if (invo.args[i] == null) {
                                    invo.args[i] = ResultCallback.EMPTY_CALLBACK;
                                }
                                continue;
                            }

                            int flag = data.readInt();
                            // Interface argument: the next int is its index in the caller's
                            // params, and calls on the proxy go back through the bridge binder.
                            if (flag == VAL_INTERFACE) {
                                invo.args[i] = java.lang.reflect.Proxy.newProxyInstance(ZHBaseClient.loader(), new Class[]{paramTypes[i]},
                                        new MagpieBridge.ProxyHandler(data.readInt(), invo.bridgeBinder));
                                continue;
                            }

                            // The int just read was not the marker but the value's own type tag.
                            // Step back Integer.SIZE >> 3 = 32 >> 3 = 4 bytes so readValue reads
                            // it again.
                            data.setDataPosition(data.dataPosition() - (Integer.SIZE >> 3));
                            try {
                                invo.args[i] = data.readValue(classLoader);
                            } catch (Throwable x) {
                                // An argument that cannot be read ends the call with 101003 before
                                // the service is invoked.
                                replyException(reply, 101003, TipsStr.read_arg_failed(serviceName, methodName, paramTypes, i));
                                return true;
                            }
                        }

                        invoke(s.serviceInstance, methodInfo.method, invo.args, reply);
                    } finally {
                        invo.clear();
                    }
                    return true;
                }

                case TRANSACTION_regOpticNerve: {
                    data.enforceInterface(DESCRIPTOR);

                    OpticNerve rc = RemoteOpticNerve.asInterface(data.readStrongBinder());
                    regOpticNerve(rc);
                    return true;
                }

            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Caller-side encoder. Each method obtains fresh Parcels and recycles both in finally.
         */
        private static class Proxy extends BeyondProxy implements ZHIMServer {

            Proxy(IBinder remote) {
                super(remote);
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getInitResult(ResultCallback<Void> result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The callback is exported as a binder so the IM process can answer it later.
                    // A null callback sends a null binder.
                    _data.writeStrongBinder(result != null ? new RemoteCallback<>(result) : null);
                    mRemote.transact(ZHIMServer.Stub.TRANSACTION_getInitResult, _data, _reply, 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int findService(String serviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    mRemote.transact(ZHIMServer.Stub.TRANSACTION_findService, _data, _reply, 0);
                    // Blocks until the server's findService returns, which can take up to about
                    // five seconds when the service is not yet registered.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @SuppressWarnings("all")
            @Override
            public Object invokeService(String serviceName, String methodName, Class<?>[] paramTypes,
                                        Object[] params) throws ZHException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    _data.writeString(methodName);
                    // Arguments are written only when paramTypes is non-empty, matching Stub's
                    // no-argument branch. The loop runs over params.length, so params must line up
                    // with paramTypes.
                    if (paramTypes != null && paramTypes.length > 0) {
                        MagpieBridge magpie = null;
                        // Reserves a binder slot right after the method name. It is filled with a
                        // MagpieBridge only if some argument has to be sent by index.
                        int start = _data.dataPosition();
                        _data.writeStrongBinder(null);

                        int len = params.length;
                        Looper looper;
                        for (int i = 0; i < len; i++) {
                            if (paramTypes[i] == ResultCallback.class) {
                                ResultCallback<?> pc = (ResultCallback<?>) params[i];
                                if (pc == null) {
                                    _data.writeStrongBinder(null);
                                    continue;
                                }

                                // When the calling thread has a Looper, the callback is wrapped
                                // with that Looper in OnLooperCallback before it is exported.
                                looper = Looper.myLooper();
                                if (looper != null) {
                                    pc = new OnLooperCallback<>(looper, pc);
                                }
                                _data.writeStrongBinder(new RemoteCallback(pc));
                                continue;
                            }

                            // If Parcel cannot write the value, the position is rewound to where
                            // this argument began. An interface-typed argument is then sent as
                            // VAL_INTERFACE plus index i, backed by one MagpieBridge shared by all
                            // such arguments; any other type is rejected with 101003.
                            int post = _data.dataPosition();
                            try {
                                _data.writeValue(params[i]);
                            } catch (Throwable x) {
                                _data.setDataPosition(post);
                                if (paramTypes[i].isInterface()) {
                                    if (magpie == null) {
                                        magpie = new MagpieBridge(params);
                                    }
                                    //接口参数由桥接对象按下标回调
                                    _data.writeInt(VAL_INTERFACE);
                                    _data.writeInt(i);
                                } else {
                                    throw new ZHException(101003,
                                            TipsStr.cant_parcel_method_arg(methodName, i, params[i]));
                                }
                            }
                        }

                        // Writes the bridge into the reserved slot, then moves the write position
                        // back to the end so the parcel keeps its full contents.
                        if (magpie != null) {
                            int end = _data.dataPosition();
                            _data.setDataPosition(start);
                            _data.writeStrongBinder(magpie);
                            _data.setDataPosition(end);
                        }
                    }
                    try {
                        // transact2 returns the reply Parcel to read. A RemoteException becomes
                        // ZHException 101004.
                        _reply = transact2(ZHIMServer.Stub.TRANSACTION_invokeService, _data, _reply, 0);
                    } catch (RemoteException x) {
                        x.printStackTrace();
                        throw new ZHException(101004, x);
                    }

                    // Decodes the layout written by Stub.invoke or replyException. Any other
                    // leading int is reported as 101005.
                    switch (_reply.readInt()) {
                        case INVOKE_EXCEPTION:
                            throw new ZHException(_reply.readInt(), _reply.readString());
                        case INVOKE_SUCCESS:
                            return _reply.readValue(ZHBaseClient.loader());
                        default:
                            throw new ZHException(101005, "UNKNOWN ERROR !!");
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void regOpticNerve(OpticNerve opticNerve) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(opticNerve != null ? new RemoteOpticNerve(opticNerve) : null);
                    mRemote.transact(ZHIMServer.Stub.TRANSACTION_regOpticNerve, _data, _reply, 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

    }

    /**
     * Built by register from the registered class. It indexes the declared methods by bare name,
     * so a call needs only the service and method names.
     */
    class ServiceInfo {
        private final HashMap<String, MethodInfo> methods;
        private final Object serviceInstance;

        ServiceInfo(Class<?> clazz, Object serviceInstance) {
            this.serviceInstance = serviceInstance;
            Method[] cMethods = clazz.getDeclaredMethods();
            methods = new HashMap<>();
            for (Method cMethod : cMethods) {
                String methodName = cMethod.getName();
                MethodInfo m = new MethodInfo();
                // Overloads are rejected: a second method with the same name throws. That stops
                // register before innerMapping gets the entry.
                if (methods.put(methodName, m) != null) {
                    throw new RuntimeException(TipsStr.polymorphicMethod(clazz.getName(), cMethod.getName()));
                }
                m.method = cMethod;
                m.parameterTypes = cMethod.getParameterTypes();
            }
        }

        MethodInfo method(String name) {
            return methods.get(name);
        }
    }

    /**
     * Holds the reflective Method and its parameter types, which decide how Stub decodes each
     * argument from the parcel.
     */
    class MethodInfo {
        Method method;
        Class<?>[] parameterTypes;
    }

}
