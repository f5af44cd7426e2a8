/*
 * Carries a ResultCallback's outcome across a Binder boundary. The side that wants the result
 * wraps its callback in RemoteCallback, whose onTrans decodes transaction 2 into onSuccess or
 * onFailed. The other side gets a Proxy from asInterface; the Proxy's onSuccess and onFailed
 * encode the outcome into transaction 2. In the same process, asInterface returns the wrapped
 * callback itself, so nothing is parceled. The parcel layout is the interface token, an int code,
 * then a value when the code is zero or a reason string otherwise.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;

class RemoteCallback<T> extends BeyondBinder implements IInterface {
    private static final String DESCRIPTOR = "com.meltara.zh.sdk.im.framework.RemoteCallback";

    private final ResultCallback<T> localCallback;

    /**
     * Returns null for a null binder. If a local RemoteCallback is registered under DESCRIPTOR, it
     * returns that object's wrapped callback, which may itself be null. Otherwise it returns a
     * Proxy.
     */
    public static ResultCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof RemoteCallback) {
            return ((RemoteCallback) iface).localCallback;
        }
        return new RemoteCallback.Proxy(obj);
    }

    RemoteCallback(ResultCallback<T> localCallback) {
        this.localCallback = localCallback;
        // Registering under DESCRIPTOR lets asInterface find this object through
        // queryLocalInterface in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    protected boolean onTrans(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case 2:
                // 回调结果：结果码 + 结果对象或失败原因
                if (localCallback != null) {
                    data.enforceInterface(DESCRIPTOR);
                    int code2 = data.readInt();
                    // Zero is RMICodeDef.SUCCESS. The value is read with the class loader from
                    // ZHBaseClient.loader() so that classes it knows can be resolved.
                    if (code2 == 0) {
                        localCallback.onSuccess((T) data.readValue(ZHBaseClient.loader()));
                    } else {
                        localCallback.onFailed(code2, data.readString());
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static class Proxy extends BeyondProxy implements ResultCallback<Object>, IInterface {

        Proxy(IBinder remote) {
            super(remote);
        }

        @Override
        public IBinder asBinder() {
            return mRemote;
        }

        private void onResult(int code, Object result) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                if (code == 0) {
                    // The position is saved before the code so that, if writeValue throws, the
                    // parcel can be rewound and the code overwritten. For example, an object that
                    // cannot be parceled arrives as TRANS_FAILED with a "not supported" message
                    // instead of SUCCESS.
                    int pos = _data.dataPosition();
                    _data.writeInt(code);
                    try {
                        _data.writeValue(result);
                    } catch (Throwable t) {
                        //写入结果对象失败
                        _data.setDataPosition(pos);
                        _data.writeInt(RMICodeDef.TRANS_FAILED);
                        _data.writeString(TipsStr.not_supported_value(result));
                    }
                } else {
                    _data.writeInt(code);
                    // On failure the result is the reason string, so the cast holds for calls
                    // coming from onFailed.
                    _data.writeString((String) result);
                }

                // Sends transaction 2, which RemoteCallback.onTrans decodes in the receiving
                // process.
                _reply = this.transact2(2, _data, _reply, 0);
            } finally {
                _data.recycle();
                _reply.recycle();
            }
        }

        @Override
        public void onFailed(int code, String failReason) {
            // A zero code would be read as success by onTrans, so it is rejected before anything
            // is sent.
            if (code == RMICodeDef.SUCCESS) {
                throw new IllegalArgumentException(TipsStr.SET_SUCCESS_CODE_ON_FAIL);
            }

            try {
                onResult(code, failReason);
            } catch (RemoteException de) {
                // 主线程已死，无需通知
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL)
                        .content("向主线程回调失败结果时异常")
                        .stack(e));
            }
        }

        @Override
        public void onSuccess(Object s) {

            try {
                onResult(RMICodeDef.SUCCESS, s);
            } catch (RemoteException de) {
                // 主线程已死，无需通知
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL)
                        .content("向主线程回调成功结果时异常")
                        .stack(e));
            }
        }
    }
}
