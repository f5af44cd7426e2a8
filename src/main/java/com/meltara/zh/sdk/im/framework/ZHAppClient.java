/*
 * Connects the app's foreground process to a background IM service and exposes that service's
 * interfaces as local proxies. initialize stores the context once, runs the subclass's own init
 * and starts and binds ZHIMService on the work handler. IMConnection records the binder in
 * mService when it connects, and InitManager then asks the service for its init result. The
 * caller's listener succeeds only after both the local init and the remote result report success,
 * and it gets at most one callback. getService turns an interface class into a proxy that forwards
 * calls through invokeService, or into a fallback proxy that fails each call while no link exists.
 * Disconnection, binder death and some call errors all lead back to connectService.
 */
package com.meltara.zh.sdk.im.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHException;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.meltara.zhaohu.godseye.GodsEye;

public abstract class ZHAppClient extends ZHBaseClient {
    private static final String TAG = ZHAppClient.class.getSimpleName();
    /**
     * The single client is always the ZHClientWhite subclass, created at class load; mContext
     * stays null until initialize, and getInstance checks exactly that.
     */
    private static final ZHAppClient instance = new ZHClientWhite();
    /**
     * Sentinel stored in remoteServices for interfaces the service reported as absent (findService
     * returned -1), so later getService calls skip the remote lookup; onServiceConnected removes
     * these entries so each reconnect asks again.
     */
    private static final Object DUMMY_MANAGER = new Object();
    /**
     * Message of the last logged restart failure, so a repeated identical failure is logged only
     * once.
     */
    private String errMsg = null;
    /**
     * Single-thread retry timer created after a failed start; it is set back to null once the
     * connection is up.
     */
    private ScheduledThreadPoolExecutor checkScheduler = null;
    /**
     * Maps an interface class to its cached RemoteCaller proxy or to DUMMY_MANAGER; all access is
     * synchronized on this client.
     */
    private final HashMap<Class<?>, Object> remoteServices = new HashMap<>();
    private final IMConnection mConnection = new IMConnection();
    /**
     * Holds the pending InitManager; it is cleared by compareAndSet on the first success or error,
     * so the listener hears only one outcome.
     */
    private final AtomicReference<InitManager> initRef = new AtomicReference<>(null);
    protected Context mContext = null;
    /**
     * Remote interface of the bound service; it is null while unbound, and isInitOk and every
     * proxy call test it.
     */
    private ZHIMServer mService;
    private ZHConfig zhConfig;

    /*===================================================================================================
	 * =======================API调用===================================================================
     * ===================================================================================================
     */

    /**
     * 初始化, 多次调用，仅第一次生效
     *
     * @param context
     * @param initListener
     */
    public static void initialize(final Context context, ZHConfig config, final ZHInitListener initListener) {
        // setInit succeeds only for the first caller, so a second or concurrent initialize gets
        // error 1001 and the earlier setup is left untouched.
        if (ZHAppClient.instance.setInit(context)) {
            ZHAppClient.instance.init(config, initListener);
        } else if (initListener != null) {
            initListener.onError(1001, "Should invokeService initialized only once.");
        }
    }

    /**
     * 获取客户端SDK入口
     *
     * @return 已调用初始化，返回SDK入口，否则，返回null
     */
    public static ZHAppClient getInstance() {
        // Returns null before initialize, since mContext is set only by setInit.
        return instance.mContext == null ? null : instance;
    }

    public boolean isInitOk() {
        return mService != null;
    }

    /**
     * Synchronized so that of two racing calls exactly one sees a null mContext and claims it.
     */
    private synchronized boolean setInit(Context context) {
        if (this.mContext != null) {
            return false;
        }
        this.mContext = context;
        return true;
    }

    private void init(ZHConfig config, final ZHInitListener initListener) {
        this.zhConfig = config;
        final InitManager manager = new InitManager();
        manager.listener = initListener;
        // The manager is published in initRef before any work starts, because the connection
        // callbacks look it up there.
        initRef.set(manager);

        try {
            // The subclass reports to the manager as a ZHInitListener, and its onSuccess supplies
            // flag 1 of the two needed; a thrown exception ends initialization with error 2000,
            // but the service start below still runs.
            init(mContext, zhConfig, manager);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("前台进程初始化异常").stack(e));
            manager.onError(2000, "White doInit exception.");
        }

        try {
            // Only a failure to post the start task reports 3000 here; failures inside the task
            // are handled on the work handler.
            startIMServiceAsync();
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("后台服务启动异常").stack(e));
            manager.onError(3000, "Failed start IM service.");
        }
    }

    /**
     * Re-establishes the binding after a loss: nothing happens if mService is set, a full
     * start-and-bind is used when the ':CMCoreService' process is not running, and a plain bind is
     * used when it is.
     */
    private void connectService() {
        if (isInitOk()) {
            return;
        }
        final String processName = mContext.getPackageName() + ":CMCoreService";
        //service进程还未启动，则启动到子线程中
        if (!ProcessUtil.isRunning(mContext, processName)) {
            startIMServiceAsync();
        } else {
            bindIMService();
        }
    }

    /**
     * 异步启动IM服务
     */
    private void startIMServiceAsync() {
        // On failure the pending init gets error 3000 on the main handler and a once-a-second
        // retry begins.
        Router.inst().getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    startIMService();
                } catch (Exception e) {
                    Log.e(TAG, "启动Service异常", e);
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("首次启动IMService异常").stack(e));
                    Router.inst().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            InitManager init = initRef.get();
                            if (init != null) {
                                init.onError(3000, "Failed start IM service.");
                            }
                        }
                    });

                    //开启定时任务，每秒检查一次，service未连接且应用在前台时重新启动service
                    if (checkScheduler == null) {
                        checkScheduler = new ScheduledThreadPoolExecutor(1);
                        checkScheduler.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "take a check for service");
                                if (!isInitOk()) {
                                    try {
                                        // Retries happen only while the app is in front;
                                        // exceptions are swallowed because one thrown from a
                                        // fixed-delay task would cancel all later runs.
                                        if (ProcessUtil.isProcessInFront(mContext, mContext.getPackageName())) {
                                            startIMService();
                                        }
                                    } catch (Exception ignore) {
                                    }
                                } else {
                                    //启动成功则关闭定时任务
                                    checkScheduler.shutdown();
                                    checkScheduler = null;
                                }
                            }
                        }, 0, 1, TimeUnit.SECONDS);

                    }
                    // Example: two failures in a row with message "x" log this restart error only
                    // the first time, while a null or empty message is logged every time.
                    if (!TextUtils.isEmpty(errMsg) && errMsg.equals(e.getMessage())) {
                        return;
                    }
                    errMsg = e.getMessage();
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("重启IMService异常").stack(e));
                }
            }
        });

    }

    /**
     * Starts the service and then binds with BIND_AUTO_CREATE, passing the config in the intent;
     * exceptions propagate to the caller.
     */
    private void startIMService() {
        Log.e(TAG, "startIMService");
        Intent intent = new Intent(mContext, ZHIMService.class);
        intent.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
        intent.putExtra("ZHConfig", zhConfig);
        intent.setPackage(mContext.getPackageName());
        mContext.startService(intent);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binds without starting, for when the service process already runs; errors are only logged.
     */
    private void bindIMService() {
        Log.e(TAG, "bindIMService");
        Intent intent = new Intent(mContext, ZHIMService.class);
        intent.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
        intent.putExtra("ZHConfig", zhConfig);
        intent.setPackage(mContext.getPackageName());
        try {
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "bindIMService异常", e);
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("bindIMService异常").stack(e));
        }
    }

    /**
     * Called when the connection is up but SystemService cannot be obtained; exceptions from
     * unbindService, such as for a connection that is not registered, are swallowed.
     */
    private void unbindIMService() {
        Log.e(TAG, "unbindIMService");
        try {
            mContext.unbindService(mConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMService() {
        Log.e(TAG, "stopIMService");
        Intent intent = new Intent(mContext, ZHIMService.class);
        intent.setAction("com.meltara.zhopensdk.ACTION_IM_SERVICE");
        intent.setPackage(mContext.getPackageName());
        try {
            mContext.stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*===================================================================================================
     * =================API提供==========================================================================
     * ===================================================================================================
     */
    protected abstract void onIMInitSuccess();

    /**
     * 获取IM服务的Manager实例
     *
     * @param clazz
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T> T getManager(Class<T> clazz) {
        // Returns the module the subclass registered for this class, or null when none was
        // registered; no remote call is involved.
        return (T) super.modules.get(clazz);
    }

    /**
     * Synchronized with onServiceConnected, which clears DUMMY_MANAGER entries from the same map.
     */
    public synchronized <T> T getService(Class<T> clazz) {
        Object obj = remoteServices.get(clazz);
        // A cached RemoteCaller proxy is reused, while a DUMMY_MANAGER entry falls straight
        // through to a fallback proxy without asking the service.
        if (obj != null && obj != DUMMY_MANAGER) {
            return (T) obj;
        } else if (obj == null) {
            ZHIMServer service = mService;
            if (service == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).stack(new RuntimeException("无法获取服务，进程通信未建立or已中断！" + clazz.getName())));
            } else {
                try {
                    int state = service.findService(clazz.getName());
                    // -1 is cached as DUMMY_MANAGER until the next connection, while -2 is not
                    // cached, so the next call asks the service again.
                    if (state == -1) {
                        remoteServices.put(clazz, DUMMY_MANAGER);
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).stack(new RuntimeException("无法获取服务，该服务不存在！" + clazz.getName())));
                    } else if (state == -2) {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).stack(new RuntimeException("无法获取服务，该服务尚未初始化！" + clazz.getName())));
                    } else {
                        //noinspection unchecked
                        T caller = (T) Proxy.newProxyInstance(loader(), new Class<?>[]{clazz}, new RemoteCaller(clazz));
                        // Only a found service is cached; the proxy reads mService on each call
                        // rather than holding the binder, so it keeps working across reconnects.
                        remoteServices.put(clazz, caller);
                        return caller;
                    }
                } catch (Throwable throwable) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("无法获取服务，进程通信异常！" + clazz.getName()).stack(throwable));
                }
            }
        }
        // Each failed path returns an uncached FakedCaller proxy, so callers never get null and a
        // later getService can still succeed.
        Log.e(TAG, "无法获取服务，代理返回失败！" + clazz.getName());
        //noinspection unchecked
        return (T) Proxy.newProxyInstance(loader(), new Class<?>[]{clazz}, new FakedCaller(clazz));
    }


    /**
     * Fallback handler: every call logs, triggers a reconnect attempt and reports error 101006 in
     * whatever form the method signature allows.
     */
    private class FakedCaller implements InvocationHandler {
        private final String serviceName;

        FakedCaller(Class<?> clazz) {
            serviceName = clazz.getName();
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_CONTEXT).content("后台进程未连接成功：" + serviceName + "/" + method.getName()));

            // 尝试重新连接service
            connectService();

            // Result-returning methods get a ZHResult, void methods whose last argument is a
            // ResultCallback get onFailed, and any other signature is only logged and receives
            // null. Example: void send(Msg m, ResultCallback cb) ends with cb.onFailed(101006,
            // ...).
            Class<?> rc = method.getReturnType();
            if (Result.class.isAssignableFrom(rc)) {
                return new ZHResult<>(101006, "后台进程未连接成功");
            } else if ((rc == void.class || rc == Void.class) && args != null && args.length > 0) {
                Object arg = args[args.length - 1];
                if (arg != null && arg instanceof ResultCallback) {
                    //noinspection unchecked
                    ((ResultCallback) arg).onFailed(101006, "后台进程未连接成功");
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_CONTEXT).content("后台进程未连接成功，发现非法调用：" + serviceName + "/" + method.getName()));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_CONTEXT).content("后台进程未连接成功，发现非法调用：" + serviceName + "/" + method.getName()));
            }
            return null;
        }
    }

    /**
     * Forwards each call to the service by interface name, method name, parameter types and
     * arguments.
     */
    private class RemoteCaller implements InvocationHandler {
        private final String serviceName;
        private final HashMap<String, Class<?>[]> methodParameterTypes;

        RemoteCaller(Class<?> clazz) {
            serviceName = clazz.getName();
            methodParameterTypes = new HashMap<>();
            // Parameter types are looked up by method name alone, and no-argument methods map to
            // null.
            for (Method method : clazz.getDeclaredMethods()) {
                Class<?>[] parms = method.getParameterTypes();
                methodParameterTypes.put(method.getName(), parms.length == 0 ? null : parms);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            // mService is read once into a local variable, so a concurrent disconnect cannot null
            // it between the check and the call.
            ZHIMServer client = mService;
            if (client == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("AIDL通信失败，service未连接：" + serviceName + "/" + method.getName()));

                // 尝试重新连接service
                connectService();

                // Same failure reporting as FakedCaller, but with code 101001.
                Class<?> rc = method.getReturnType();
                if (Result.class.isAssignableFrom(rc)) {
                    return new ZHResult<>(101001, "service dead");
                } else if ((rc == void.class || rc == Void.class) && args != null && args.length > 0) {
                    Object arg = args[args.length - 1];
                    if (arg != null && arg instanceof ResultCallback) {
                        //noinspection unchecked
                        ((ResultCallback) arg).onFailed(101001, "IM Service dead.");
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("AIDL通信失败，发现非法调用：" + serviceName + "/" + method.getName()));
                    }
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("AIDL通信失败，发现非法调用：" + serviceName + "/" + method.getName()));
                }
                return null;
            }
            try {
                String methodName = method.getName();
                Class<?>[] parms = methodParameterTypes.get(methodName);
                return client.invokeService(serviceName, methodName, parms, args);
            } catch (ZHException e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("Service接口调用异常：" + serviceName + "/" + method.getName()).stack(e));
                // Only code 101004 triggers a reconnect; every service error is handed back with
                // its own code and message in the same Result, callback or log form.
                if (e.getCode() == 101004) {
                    connectService();
                }
                Class<?> rc = method.getReturnType();
                if (Result.class.isAssignableFrom(rc)) {
                    return new ZHResult<>(e.getCode(), e.getMessage());
                } else if ((rc == void.class || rc == Void.class) && args != null && args.length > 0) {
                    Object arg = args[args.length - 1];
                    if (arg != null && arg instanceof ResultCallback) {
                        //noinspection unchecked
                        ((ResultCallback) arg).onFailed(e.getCode(), e.getMessage());
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("AIDL通信异常，发现非法调用：" + serviceName + "/" + method.getName()));
                    }
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("AIDL通信异常，发现非法调用：" + serviceName + "/" + method.getName()));
                }
                return null;
            }
        }
    }

    private class IMConnection implements ServiceConnection, IBinder.DeathRecipient {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e(TAG, "service connected:" + name);
            // Set before linkToDeath and the init query, so isInitOk and the proxies see the
            // connection at once.
            mService = ZHIMServer.Stub.asInterface(service);
            try {
                // linkToDeath lets binderDied drive a reconnect; a failure here or in registering
                // the GodsEye optic nerve only prints a stack trace.
                service.linkToDeath(this, 0);
                //向后台进程注册Optic Nerve
                mService.regOpticNerve(GodsEye.global().divideOpticNerve());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The init result is fetched on the work handler, using mService as it is when the
            // task runs.
            Router.inst().getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    InitManager init = initRef.get();
                    if (init != null) {
                        init.onConnectService(mService);
                    }
                }
            });
            // Forgets services reported absent, since the newly connected service may provide
            // them.
            synchronized (ZHAppClient.this) {
                Iterator<Map.Entry<Class<?>, Object>> it = remoteServices.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Class<?>, Object> entry = it.next();
                    if (DUMMY_MANAGER == entry.getValue()) {
                        it.remove();
                        Log.e(TAG, "remove: " + entry.getKey());
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "service disConnected:" + name);
            // Clears the connection first so proxies fail fast, then reconnects; a still pending
            // init ends with error 2000 through onConnectService(null).
            mService = null;
            connectService();
            InitManager init = initRef.get();
            if (init != null) {
                init.onConnectService(null);
            }
        }

        @Override
        public void binderDied() {
            Log.e(TAG, "service binderDied");
            // Unlinks only if a connection is still recorded, since onServiceDisconnected may
            // already have cleared it.
            if (mService != null) {
                mService.asBinder().unlinkToDeath(this, 0);
                mService = null;
            }

            connectService();
        }
    }

    /**
     * Collects the two halves of initialization: the subclass's local init (flag 1) and the
     * service's getInitResult (flag 2).
     */
    private class InitManager implements ZHInitListener, ResultCallback<Void> {
        ZHInitListener listener;
        int mFlag = 0;

        /**
         * Only mFlag 3 exceeds 2, so the listener fires once both flags are in, in either order;
         * for example 0|2 = 2 waits, then 2|1 = 3 succeeds, unless an error already cleared
         * initRef.
         */
        private void setSuccess(int flag) {
            mFlag |= flag;
            if (mFlag > 2) {
                if (initRef.compareAndSet(this, null)) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        }

        @Override
        public void onSuccess() {
            setSuccess(1);
        }

        @Override
        public void onError(int errorCode, String message) {
            // Whichever of success or error first clears initRef is the only outcome passed to the
            // listener; later calls do nothing.
            if (initRef.compareAndSet(this, null)) {
                if (listener != null) {
                    listener.onError(errorCode, message);
                }
            }
        }

        @Override
        public void onSuccess(Void aVoid) {
            setSuccess(2);
            // Once the service reports success it is told the foreground is ready; if
            // SystemService cannot be obtained, the binding is dropped instead.
            Router.inst().getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    SystemService service = ZHClientWhite.service(SystemService.class);
                    if (service != null) {
                        service.notifyInitOk();
                    } else {
                        unbindIMService();
                        Log.e(TAG, "前后台进程连接建立成功后，获取service为空");
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_CONTEXT).content("前后台进程连接建立成功后，获取service为空"));
                    }
                }
            });
            // Called on each successful remote result, whether or not flag 1 has arrived.
            onIMInitSuccess();
        }

        @Override
        public void onFailed(int errorCode, String message) {
            // A failed remote result ends initialization through onError, so it reaches the
            // listener only if no outcome has been reported before.
            onError(errorCode, message);
            Log.e(TAG, "前后台进程连接建立成功后，获取后台结果失败" + errorCode + "_" + message);
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("前后台进程连接建立成功后，获取后台结果失败" + errorCode + "_" + message));
        }

        /**
         * null means the connection was lost while init was pending; otherwise the service answers
         * through this object's onSuccess(Void) or onFailed.
         */
        void onConnectService(ZHIMServer service) {
            if (service == null) {
                onError(2000, "No connection to IM service");
            } else {
                try {
                    service.getInitResult(this);
                } catch (RemoteException e) {
                    onError(3000, "Communicate to IM service failed.");
                    Log.e(TAG, "前后台进程连接建立成功后，获取后台结果发生异常", e);
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).content("前后台进程连接建立成功后，获取后台结果发生异常").stack(e));
                }
            }
        }
    }
}
