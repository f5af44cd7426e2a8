/*
 * Connects callers to components through reflection and shared static state. registerComponent
 * loads a component by class name, runs its onCreate and records it once that reports success.
 * Components publish manager objects under an interface Class through registerManager, and callers
 * fetch them with getManager. Once any component registration has started, getManager waits up to
 * 5 seconds on the Class object's monitor for registerManager to notify it; otherwise it returns a
 * dynamic proxy whose methods yield failure code 100001, default values or null. The singleton
 * from inst() also sets up a main-looper Handler and one background HandlerThread Handler.
 */
package com.meltara.zh.sdk.frame.router;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.component.IComponent;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h1>ZH_SDK</h1>
 * <b>说明：</b> 连接组件和使用方的路由类
 */
public class Router {
    private static final String TAG = "Router";

    /**
     * Volatile so the double-checked locking in inst() never publishes a partly constructed Router
     * to another thread.
     */
    private static volatile Router instance;

    /**
     * Keyed by component class name; an entry appears only after that component's onCreate
     * reported success, so a failed or still-pending component is created again on the next
     * registration.
     */
    private static HashMap<String, IComponent> components = new HashMap<>();

    /**
     * Both handlers are static but assigned in the private constructor, so they stay null until
     * inst() is first called.
     */
    private static Handler mainHandler;
    private static Handler wkHandler;

    /**
     * Becomes true at the first registerComponent call with a non-empty, unrecorded class name;
     * until then getManager returns the proxy at once instead of waiting.
     */
    private static boolean hasCallInit = false;

    /**
     * The outer unsynchronized check keeps later calls lock-free, and the inner check stops two
     * racing threads from both constructing.
     */
    public static Router inst() {
        if (null == instance) {
            synchronized (Router.class) {
                if (null == instance) {
                    instance = new Router();
                }
            }
        }
        return instance;
    }

    private Router() {
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread wkThread = new HandlerThread("wkThread");
        // The thread must be started before getLooper, which returns its looper only once the
        // thread is running.
        wkThread.start();
        wkHandler = new Handler(wkThread.getLooper());
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getWorkHandler() {
        return wkHandler;
    }


    /******************** manager part ********************/

    private static final Object DUMMY_MANAGER = new Object();

    /**
     * Each value is either a registered manager or DUMMY_MANAGER, which marks an interface already
     * looked up in vain so later lookups skip the 5-second wait.
     */
    private ConcurrentHashMap<Class<?>, Object> managers = new ConcurrentHashMap<>();

    /**
     * 缺省Observation
     */
    private final Observation FAKE_OBV = new Observation() {
        // Ignores the observer, so callers holding this fallback never receive events.
        @Override
        public void setObserver(EventObserver eventObserver) {
        }
    };

    /**
     * 注册组件里提供的业务管理类对象
     *
     * @param cls     接口的类型Class，用作索引
     * @param manager 具体的业务管理类对象
     */
    public <T, O extends T> void registerManager(Class<T> cls, O manager) {
        if (cls == null || manager == null) {
            return;
        }

        // Locks the Class object itself, the same monitor getManager waits on, so notifyAll wakes
        // every thread waiting for this interface; the put also replaces a DUMMY_MANAGER marker.
        synchronized (cls) {
            managers.put(cls, manager);
            Log.i(TAG, "manager is ok " + cls);
            cls.notifyAll();
        }
    }

    public void unregisterManager(Class<?> cls) {
        if (cls == null) {
            return;
        }

        // Removing also clears a DUMMY_MANAGER marker, so the next getManager for this class waits
        // again.
        synchronized (cls) {
            managers.remove(cls);
        }
    }

    /**
     * 获取业务管理类对象。若组件已开始初始化但业务还没有注册进来，最多等待5秒；
     * 仍获取不到时返回一个动态代理的缺省实例。
     *
     * @param cls 接口的类型Class作为查询的索引
     * @return 返回具体的业务管理类对象，或动态代理的缺省实例
     */
    @SuppressWarnings({"unchecked"})
    public <T> T getManager(Class<T> cls) {
        // A null class yields null rather than a proxy.
        if (cls == null) {
            return null;
        }

        if (hasCallInit) {
            synchronized (cls) {
                Object manager = managers.get(cls);
                if (manager == DUMMY_MANAGER) {
                    // 已确认不存在，不必等待了
                } else {
                    if (manager == null) {
                        Log.e(TAG, "manager is null " + cls);
                        try {
                            // wait releases the monitor so registerManager can enter and notify;
                            // it returns after a notify, the 5000 ms timeout or spuriously, which
                            // is why the map is read again below.
                            cls.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.e(TAG, "manager is null(err) " + cls);
                        }
                    }

                    manager = managers.get(cls);
                    if (manager == null) {
                        // Storing the marker means only the first failed lookup pays the wait;
                        // later ones go straight to the proxy until registerManager overwrites the
                        // entry.
                        managers.put(cls, DUMMY_MANAGER);
                        Log.e(TAG, "no manager exist " + cls);
                    } else {
                        if (manager != DUMMY_MANAGER) {
                            return (T) manager;
                        }
                    }
                }
            }
        }

        // The exception is only printed for its stack trace, never thrown.
        RuntimeException tmpE = new RuntimeException("无法获取manager，代理返回失败！" + cls);
        tmpE.printStackTrace();
        // Proxy.newProxyInstance accepts only interfaces, so a class type here throws
        // IllegalArgumentException instead of returning a fallback.
        return (T) Proxy.newProxyInstance(Router.class.getClassLoader(), new Class[]{cls}, new FakedManager());
    }

    /**
     * 功能介绍：动态代理的类，当其中有函数被调用时，会被自动处理。
     * 自动执行返回值生成的机制，或者完成回调。
     */
    private class FakedManager implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Result-typed returns get code 100001. Observation returns get the no-op FAKE_OBV.
            // Void methods get onFailed(100001) on a trailing ResultCallback. Primitive returns get
            // their default value. Everything else returns null.
            Class cls = Result.class;
            // Object methods reach here too: hashCode gets the int default 0, equals gets false
            // and toString gets null.
            Class retType = method.getReturnType();
            if (cls.isAssignableFrom(retType)) {
                return new ZHResult<>(100001, "组件尚未初始化成功");
            } else if (Observation.class.isAssignableFrom(retType)) {
                return FAKE_OBV;
            } else if (retType == Void.class || retType == void.class) {
                if (args != null && args.length > 0) {
                    Object last = args[args.length - 1];
                    // Only the final argument is checked; a ResultCallback in any earlier position
                    // is not notified.
                    if (last != null && last instanceof ResultCallback) {
                        ((ResultCallback) last).onFailed(100001, "组件尚未初始化成功");
                    }
                }
            } else if (retType.isPrimitive()) {
                // Reads the sole element of a fresh one-element array of the primitive type,
                // giving its boxed zero value, for example 0 for int or false for boolean.
                return Array.get(Array.newInstance(retType, 1), 0);
            }

            return null;
        }
    }

    /******************** component part ********************/

    public static void registerComponent(String classname, Context context, ZHConfig zhConfig, final ZHInitListener listener) {
        // An empty name returns without calling the listener.
        if (TextUtils.isEmpty(classname)) {
            return;
        }

        Log.i(TAG, "init " + classname + ":" + ZHOpenSDK.isAppProcess(context));

        // A recorded component reports success again without a second onCreate.
        if (components.keySet().contains(classname)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // Set before loading, so getManager starts waiting even when the class then fails to load.
        hasCallInit = true;

        try {
            // Needs a public no-argument constructor; a missing class, failed instantiation or a
            // type that is not IComponent lands in the catch and is reported with code -1.
            final IComponent comp = (IComponent) Class.forName(classname).newInstance();
            comp.onCreate(context, zhConfig, new ZHInitListener() {
                @Override
                public void onSuccess() {
                    components.put(classname, comp);

                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (listener != null) {
                        // The component's own error code is passed through, with the class name
                        // prefixed to the message.
                        listener.onError(errorCode, "注册" + classname + "组件失败" + errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(-1, "注册" + classname + "组件异常" + e.toString());
            }
        }
    }

    public static void unregisterComponent(String classname, final ZHInitListener listener) {
        if (TextUtils.isEmpty(classname)) {
            return;
        }

        // A recorded component is removed only after onStop reports success; on failure it stays
        // recorded.
        if (components.keySet().contains(classname)) {
            IComponent comp = components.get(classname);
            comp.onStop(new ZHInitListener() {
                @Override
                public void onSuccess() {
                    components.remove(classname);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (listener != null) {
                        // Unlike registration, the component's error code is replaced by -1.
                        listener.onError(-1, "卸载" + classname + "组件失败" + errorMessage);
                    }
                }
            });
            return;
        }

        try {
            // For an unrecorded name a fresh instance is created just to run onStop, and the later
            // remove finds no entry.
            IComponent comp = (IComponent) Class.forName(classname).newInstance();
            comp.onStop(new ZHInitListener() {
                @Override
                public void onSuccess() {
                    components.remove(classname);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onError(-1, "卸载" + classname + "组件失败" + errorMessage);
                    }
                }
            });
        } catch (Exception e) {
            // Reflection failures are reported with code -1.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(-1, "卸载" + classname + "组件失败" + e.toString());
            }
        }
    }
}
