/*
 * Entry point that starts the SDK and hands out its managers and main-thread handler. init checks
 * the context, the config, its channel and that it runs in the main process. It then stores the
 * context and config and submits one registration task per component class name to a four-thread
 * pool. Every task reports to one shared listener, whose final success or error is posted to the
 * main handler. onInitSuc or onInitFailed then writes a business log, sets isInitSuc and notifies
 * the caller's listener, then every listener added through regInitListener.
 */
package com.meltara.zh.sdk.frame;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * SDK入口
 */
public final class ZHOpenSDK {
    private static final String TAG = "ZHOpenSDK";
    /**
     * Created anew on each init call and used by both result paths.
     */
    private static BusinessLog businessLog;

    //初始化监听器
    private static final CopyOnWriteArrayList<ZHInitListener> INIT_LISTENERS = new CopyOnWriteArrayList<>();

    //防止外部调用构造器
    private ZHOpenSDK() {
    }

    public static boolean isAppProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    //Android上下文
    private static Context mAppContext;

    public static Context getAppContext() {
        return mAppContext;
    }

    //SDK配置
    private static ZHConfig zhConfig;

    public static ZHConfig config() {
        return zhConfig;
    }

    //初始化是否成功
    private static boolean isInitSuc = false;

    //执行初始化(调用接口)
    public static void init(final Context app, ZHConfig config, final ZHInitListener listener) {
        ZhLog.i("SDK init begin");
        // Created before validation because onInitFailed writes to it, so an early failure such as
        // a null context still needs it.
        businessLog = new BusinessLog();
        if (app == null || config == null) {
            onInitFailed(-1, "Context和ZHConfig不可为空", listener);
            return;
        }
        // TextUtils.isEmpty fails both a null and an empty channel.
        if(TextUtils.isEmpty(config.channel)){
            onInitFailed(-1, "ZHConfig中的渠道ID不可为空", listener);
            return;
        }
        if (!isAppProcess(app)) {
            onInitFailed(-1, "初始化接口只允许主进程的调用", listener);
            return;
        }
        //初始化路由及各组件
        mAppContext = app;
        zhConfig = config;
        final String[] compArr = getCompArr();
        Log.i(TAG, "SDK compList is " + Arrays.toString(compArr));
        // The shared listener is built with the component count, 2 for the array from getCompArr,
        // and reports through onAllSuccess or onAnyError.
        final ZHInitListener initListener = new ZHInitListener.OnlyOnce(compArr.length) {
            @Override
            public void onAllSuccess() {
                // Posting moves the result callbacks from whichever pool thread finishes last onto
                // the main handler, so listeners run on the main thread.
                Router.inst().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onInitSuc(listener);
                    }
                });
            }

            @Override
            public void onAnyError(final int ret, final String msg) {
                Router.inst().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onInitFailed(ret, msg, listener);
                    }
                });
            }
        };

        //构建多线程初始化任务
        ZhTaskMaker.ZHCustomTaskFuture future = ZhTaskMaker.getInstance().newThreadPool(4, 4, new LinkedBlockingQueue()).execute();
        // Each component becomes its own task, and future is reassigned to the result of
        // submit(...).execute() on each pass.
        for (final String comp : compArr) {
            future = future.submit(new ZhTaskMaker.Task() {
                @Override
                public Object work() {
                    // Registration gets the same shared listener, so component results all meet in
                    // it.
                    Router.registerComponent(comp, app, config, initListener);
                    return null;
                }

                @Override
                public void onError(Exception e) {
                    // This path reports through the shared once-only listener, which posts the
                    // failure to the main handler.
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_SDK_INIT).content("初始化线程执行异常").stack(e));
                    initListener.onError(-1, "初始化线程执行异常");
                }
            }).execute();
        }
    }

    //初始化成功(调用结果)
    private static void onInitSuc(ZHInitListener listener) {
        Log.i(TAG, "init Suc");
        businessLog.eventId(BusinessEvent.BASIC)
                .subType("01")
                .result("1")
                .write();
        // Set before any listener runs, so a listener that calls isInitSuc() already sees true.
        isInitSuc = true;
        if (listener != null) {
            listener.onSuccess();
        }
        // Registered listeners stay in the list after being notified, so a later init call
        // notifies them again.
        for (Iterator<ZHInitListener> iterator = INIT_LISTENERS.iterator(); iterator.hasNext(); ) {
            ZHInitListener listener1 = iterator.next();
            if (listener1 == null) {
                iterator.remove();
                continue;
            }
            listener1.onSuccess();
        }
    }

    //初始化失败(调用结果)
    private static void onInitFailed(int code, String msg, ZHInitListener listener) {
        Log.i(TAG, "init Failed：" + msg);
        businessLog.eventId(BusinessEvent.BASIC)
                .subType("01")
                .result("0")
                .err(msg)
                .write();
        // A failed call resets the flag even after an earlier success, e.g. a second init with a
        // null config.
        isInitSuc = false;
        if (listener != null) {
            listener.onError(code, msg);
        }

        for (Iterator<ZHInitListener> iterator = INIT_LISTENERS.iterator(); iterator.hasNext(); ) {
            ZHInitListener listener1 = iterator.next();
            if (listener1 == null) {
                iterator.remove();
                continue;
            }
            listener1.onError(code, msg);
        }
    }

    /**
     * 外部注册/取消初始化监听器
     *
     * @param listener 初始化监听器
     * @param reg      true为注册，false为取消
     */
    public static void regInitListener(ZHInitListener listener, boolean reg) {
        // A null listener is ignored for both registering and unregistering.
        if (listener == null) {
            return;
        }
        // Walks the list counting positions and removes, by index, the first entry that is this
        // same instance; if none matches, nothing changes.
        if (!reg) {
            int i = 0;
            for (ZHInitListener listener1 : INIT_LISTENERS) {
                if (listener1 != null && listener1 != listener) {
                    i++;
                    continue;
                }
                INIT_LISTENERS.remove(i);
                return;
            }
            return;
        }
        // Duplicates are allowed: a listener added twice is called twice, and each unregister call
        // removes one copy.
        INIT_LISTENERS.add(listener);
    }

    //判断SDK是否初始化成功
    public static boolean isInitSuc(){
        // False until the posted success runs, and false again after any failure.
        return isInitSuc;
    }

    /**
     * 外部获取Manager
     *
     * @param tClass Manager接口的Class，如LoginManager.class
     * @param <T>    Manager接口类型
     * @return Manager接口实现，如LoginManager.class的实现类
     */
    public static <T> T getManager(Class<T> tClass) {
        return Router.inst().getManager(tClass);
    }

    /**
     * 获取SDK提供的主线程Handler
     *
     * @return SDK提供的主线程Handler
     */
    public static Handler getMainHandler() {
        // The same handler that init uses to deliver its result callbacks.
        return Router.inst().getMainHandler();
    }

    //获取SDK内部实现的组件列表
    private static String[] getCompArr() {
        // The length of this fixed list sets the count given to the shared listener, so adding a
        // name here adds one required registration.
        return new String[]{
                "com.meltara.zh.sdk.im.IMComponent",
                "com.meltara.zh.sdk.pub.ZpubComponent"
        };
    }

    /**
     * 获取SDK版本号
     * @return SDK版本
     */
    public static String getVersion() {
        return "9.0.01";
    }
}
