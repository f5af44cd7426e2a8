/*
 * Runs the background IM process side of the SDK. A single ZHClientBlack instance is created on
 * demand, initialized once per process and exposed to other processes through the IMServer binder.
 * Services passed to register are stored both in modules and in innerMapping, where findService
 * and invokeService look them up by class name. Initialization progress is a small state machine
 * held in initWorker: NotInitWorker, then DoingInitWorker while the work runs on the router's work
 * handler, then CompletedInitWorker, or a new NotInitWorker that carries the error. getInitResult
 * callbacks that arrive during init are queued and answered when it finishes.
 */
package com.meltara.zh.sdk.im.framework;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.log.CrashType;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.system.event.ServiceInitEvent;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.OpticNerve;

/**
 * IM层后台进程的客户端实现
 */
public abstract class ZHIMClient extends ZHBaseClient {
    private static final String TAG = ZHIMClient.class.getSimpleName();

    /**
     * Created once by initialize and read without locking elsewhere, hence volatile.
     */
    private static volatile ZHClientBlack instance;

    protected ZHConfig config;
    protected Context context;

    private final IMServer mServer = new IMServer();
    /**
     * 后台进程的初始化结果
     */
    private final AtomicReference<CompletedInitWorker> initWorker = new AtomicReference<>(new NotInitWorker(1001, "Not init!"));

    /**
     * 业务模块的服务
     */
    private final Map<String, ZHIMServer.ServiceInfo> innerMapping = Collections.synchronizedMap(new HashMap<String, ZHIMServer.ServiceInfo>());

    /**
     * Turns an object received as an argument of the current remote call into something usable as
     * clazz on the caller's side. It returns target unchanged when it is already a remote callback
     * or a MagpieBridge proxy. Otherwise, if the current Invocation has a bridge binder and target
     * is the same reference as args[i], it returns a dynamic proxy that forwards calls through
     * that binder with index i. It returns null for a null target, for one not of type clazz, or
     * for one not found among the arguments.
     */
    public static <T> T getParallelAs(Object target, Class<T> clazz) {
        if (target != null && clazz.isInstance(target)) {
            //本身就是远程回调，那就还是原样返回吧
            if (ParcelTool.isProxyCallback(target)) {
                return (T) target;
            }

            //如果本身是已经是代理对象了，那就原样返回吧
            try {
                // Proxy.getInvocationHandler throws IllegalArgumentException for objects that are
                // not proxies. That is caught below and falls through to the argument search.
                InvocationHandler handler = java.lang.reflect.Proxy.getInvocationHandler(target);
                if (handler != null && handler instanceof MagpieBridge.ProxyHandler) {
                    return (T) target;
                }
            } catch (Throwable ignored) {
                ignored.printStackTrace();
            }

            Invocation invo = Invocation.get();
            if (invo != null && invo.bridgeBinder != null) {
                Object[] args = invo.args;
                if (args != null) {
                    int len = args.length;
                    for (int i = 0; i < len; i++) {
                        // This is an identity comparison, so an equal but distinct object does not
                        // match. Example: a target passed as the third argument yields index 2.
                        if (target == args[i]) {
                            return (T) java.lang.reflect.Proxy.newProxyInstance(loader(), new Class[]{clazz},
                                new MagpieBridge.ProxyHandler(i, invo.bridgeBinder));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 后台进程的初始化入口
     */
    public static void getAndInit(final Context context, final ZHConfig config) {
        String currentProcess = ProcessUtil.getProcessName(context);
        // Only the process named after the package plus ":CMCoreService" may initialize. Any other
        // process logs an error and returns before the instance is created.
        if (!(context.getPackageName() + ":CMCoreService").equals(currentProcess)) {
            Log.i(TAG, "not CoreService init black, return:" + currentProcess);
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("非IM进程不允许初始化后台服务：" + currentProcess));
            return;
        }
        // Creates the singleton if needed. Every call that passes the process check then
        // overwrites config, even when init has already run.
        initialize(context);
        instance.config = config;

        ((ZHIMClient) instance).initWorker.get().doInit(context, config);
    }

    protected static ZHIMClient getInstance() {
        return instance;
    }

    /**
     * Uses double-checked locking on the class. Context is stored only when the instance is first
     * created; later calls keep the first context.
     */
    static ZHIMClient initialize(Context context) {
        if (instance == null) {
            synchronized (ZHIMClient.class) {
                if (instance == null) {
                    instance = new ZHClientBlack();
                    instance.context = context;
                }
            }
        }
        return instance;
    }

    IBinder getIBinder() {
        return mServer;
    }

    /**
     * A null service is ignored. modules is updated before ServiceInfo is built, so if ServiceInfo
     * rejects the class for overloaded names, the modules entry stays and innerMapping gets none.
     * The notifyAll on the interned name wakes every findService caller waiting for this service,
     * and it stays inside the same lock as the put.
     */
    @Override
    protected final <T, B extends T> void register(Class<T> c, B service) {
        if (service != null) {
            modules.put(c, service);
            synchronized (c.getName().intern()) {
                innerMapping.put(c.getName(), new ZHIMServer.ServiceInfo(c, service));
                Log.i(TAG, "service is ok " + c.getName());
                //唤醒等待该服务注册的调用方
                c.getName().intern().notifyAll();
            }
        }
    }

    /**
     * Unchecked cast; returns null when nothing is registered for c.
     */
    protected <T> T getService(Class<T> c) {
        return (T) modules.get(c);
    }

    /**
     * This is the binder returned by getIBinder. Remote calls reach these methods through onTrans
     * in ZHIMServer.Stub.
     */
    private class IMServer extends ZHIMServer.Stub {

        @Override
        public void getInitResult(ResultCallback<Void> result) {
            if (result != null) {
                ((ZHIMClient.CompletedInitWorker) initWorker.get()).getResult(result);
            }
        }

        /**
         * If the name is not yet registered, the caller blocks for up to 5000 ms, and register's
         * notifyAll can wake it early. The result is 0 when the service is found,
         * MANAGER_NOT_EXIST (-1) when it is still missing after the wait, and MANAGER_NOT_INIT
         * (-2) when the wait is interrupted. An early wakeup just leads to the second lookup,
         * which decides the result.
         */
        @Override
        public int findService(String serviceName) {

            synchronized (serviceName.intern()) {
                //服务尚未注册时，最多等待5秒
                if (innerMapping.get(serviceName) == null) {
                    Log.i(TAG, "service is null " + serviceName);
                    try {
                        serviceName.intern().wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return ZHIMServer.MANAGER_NOT_INIT;
                    }
                }
                if (innerMapping.get(serviceName) == null) {
                    return ZHIMServer.MANAGER_NOT_EXIST;
                } else {
                    return 0;
                }
            }

        }

        @Override
        ZHIMServer.ServiceInfo getServiceInfo(String name) {
            return innerMapping.get(name);
        }

        @Override
        public void regOpticNerve(OpticNerve opticNerve) {
            GodsEye.global().mixOpticNerve(opticNerve);
        }

    }

    /**
     * getResult reports the stored code and description. This is the only worker whose doInit
     * starts initialization.
     */
    private class NotInitWorker extends CompletedInitWorker {
        int code;
        String description;

        NotInitWorker(int code, String description) {
            this.code = code;
            this.description = description;
        }

        @Override
        void doInit(final Context context, final ZHConfig config) {
            final DoingInitWorker w = new DoingInitWorker(0, null);
            // Only the thread whose compareAndSet replaces this exact worker posts the init task.
            // Concurrent getAndInit calls then meet DoingInitWorker, whose doInit does nothing.
            if (ZHIMClient.this.initWorker.compareAndSet(this, w)) {
                Router.inst().getWorkHandler().post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        try {
                            //注册后台进程基础组件
                            Router.registerComponent("com.meltara.zh.sdk.pub.ZpubComponent", context, config, null);

                            // Queued to the main thread, where it runs a nested Looper.loop. Any
                            // throwable escaping a main-thread message is logged as a BLACK crash
                            // and the process is killed.
                            Handler mainLooper = new Handler(Looper.getMainLooper());
                            mainLooper.post(new Runnable() {
                                @Override
                                public void run() {
                                    while (true) {
                                        try {
                                            Looper.loop();
                                        } catch (Throwable e) {
                                            ZhLog.crash(ZhLog.CrashBuilder.create(e, CrashType.BLACK));
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                            System.exit(0);
                                        }
                                    }
                                }
                            });

                            // An uncaught exception on any thread without its own handler is
                            // likewise logged and ends the process.
                            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread t, Throwable e) {
                                    ZhLog.crash(ZhLog.CrashBuilder.create(e, CrashType.BLACK));
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            });

                            // w is passed as the ZHInitListener, so init's outcome reaches waiting
                            // callbacks through w.onSuccess or w.onError.
                            ZHIMClient.this.init(context, config, w);

                            GodsEye.global().publish(GodsEye.possessOn(new ServiceInitEvent()));
                        } catch (Throwable e) {
                            Log.e(TAG, "后台进程初始化异常", e);
                            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("后台进程初始化异常").stack(e).level(ErrLevel.ERROR));
                            // Any failure during setup reports 3000 to waiters and puts a
                            // NotInitWorker back, so a later getAndInit can start again.
                            w.onError(3000, "Black doInit exception.");
                        }
                    }
                });
            }
        }

        @Override
        void getResult(ResultCallback<Void> result) {
            result.onFailed(code, description);
        }
    }

    /**
     * Success state: every result request succeeds at once and further doInit calls do nothing.
     */
    private static class CompletedInitWorker {
        void getResult(ResultCallback<Void> result) {
            result.onSuccess(null);
        }

        void doInit(Context context, ZHConfig config) {
        }
    }

    /**
     * Init-in-progress state that collects getResult callbacks until onSuccess or onError. The
     * inherited code 0 and null description are never reported, because getResult is overridden.
     */
    private class DoingInitWorker extends NotInitWorker implements ZHInitListener {

        private ArrayList<ResultCallback<Void>> callbacks = new ArrayList<>(1);

        DoingInitWorker(int code, String description) {
            super(code, description);
        }

        /**
         * Hands the pending list to exactly one caller and leaves null behind. Each queued
         * callback is therefore answered once, even if both onSuccess and onError arrive.
         */
        private ArrayList<ResultCallback<Void>> finish() {
            synchronized (this) {
                ArrayList<ResultCallback<Void>> list = callbacks;
                callbacks = null;
                return list;
            }
        }

        @Override
        public void onError(int code, String description) {
            // The worker is switched before the queue is drained. A getResult that then finds
            // callbacks already null reads the new state and is still answered.
            ZHIMClient.this.initWorker.compareAndSet(this, new NotInitWorker(code, description));

            ArrayList<ResultCallback<Void>> list = finish();
            if (list != null) {
                for (ResultCallback<Void> callback : list) {
                    callback.onFailed(code, description);
                }
            }
        }

        @Override
        public void onSuccess() {
            ZHIMClient.this.initWorker.compareAndSet(this, new CompletedInitWorker());

            ArrayList<ResultCallback<Void>> list = finish();
            if (list != null) {
                for (ResultCallback<Void> callback : list) {
                    callback.onSuccess(null);
                }
            }
        }

        /**
         * Callbacks are queued under the same lock finish uses. Once init has finished, the
         * request is passed to whichever worker is current.
         */
        @Override
        void getResult(ResultCallback<Void> result) {
            synchronized (this) {
                if (callbacks != null) {
                    callbacks.add(result);
                    return;
                }
            }
            ((ZHIMClient.CompletedInitWorker) ZHIMClient.this.initWorker.get()).getResult(result);
        }

        /**
         * A second doInit during init is ignored.
         */
        @Override
        void doInit(Context context, ZHConfig config) {
        }
    }

}
