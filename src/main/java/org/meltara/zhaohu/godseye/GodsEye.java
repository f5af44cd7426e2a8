/*
 * Event bus that delivers published objects to registered observers. Per type it looks up, by
 * name, generated helper classes: an angel gives a type's id and shadows, and a prophet gives an
 * observer's actors. publish builds an action chain ending in an ACTION_FINAL node carrying the
 * soul, dispatches it to the watchers registered for that type and id, then forwards it to each
 * mixed-in OpticNerve. Another GodsEye's inlet receives the chain and dispatches it only locally.
 * Each handle's mode picks the thread it runs on: the main looper, a cached pool, or a single
 * background thread.
 */
package org.meltara.zhaohu.godseye;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import org.meltara.zhaohu.godseye.annotation.Observer;

import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视魂：发布被监控对象的行为，并分发给监控它的观察者
 *
 * 被监控对象(Soul)的神使为同包下的 _Angel_类名，观察者的先知为同包下的 _Prophet_ 加 Observer 的 value
 * (没有 Observer 时为类名)，都按名字查找并缓存。没有神使的对象按普通对象发布，没有 Id。
 */
public class GodsEye {

    private static final GodsEye GLOBAL = new GodsEye();

    /**
     * 缓存中表示“没有”的值，ConcurrentHashMap 不能存 null
     */
    private static final Object NONE = new Object();

    /**
     * These caches hold either the created helper or NONE, so a name lookup that fails is not
     * repeated for that class.
     */
    private static final ConcurrentHashMap<Class<?>, Object> angels = new ConcurrentHashMap<Class<?>, Object>();

    private static final ConcurrentHashMap<Class<?>, Object> prophets = new ConcurrentHashMap<Class<?>, Object>();

    /**
     * 正在向光神经转发事件的 GodsEye。同一进程内自己的光神经被混入自己时，转发回来的事件据此丢弃
     */
    private static final ThreadLocal<GodsEye> forwarding = new ThreadLocal<GodsEye>();

    /**
     * A cached pool for Async handles, and a single thread for the default mode, which runs those
     * deliveries one at a time in submission order.
     */
    private static final ExecutorService asyncExecutor = Executors.newCachedThreadPool(threads("GodsEye-Async"));

    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(threads("GodsEye-Background"));

    /**
     * Created on first use from a non-main thread; volatile so other threads see the stored
     * handler.
     */
    private static volatile Handler mainHandler;

    private final ConcurrentHashMap<Class<?>, ActionDispatcher> dispatchers = new ConcurrentHashMap<Class<?>, ActionDispatcher>();

    /**
     * 混入的光神经，每次发布都会转发给它们
     */
    private final CopyOnWriteArrayList<OpticNerve> nerves = new CopyOnWriteArrayList<OpticNerve>();

    /**
     * 分出的光神经，收到的事件只在本 GodsEye 内分发，不再转发
     */
    private final OpticNerve inlet = new Inlet();

    public GodsEye() {
    }

    public static GodsEye global() {
        return GLOBAL;
    }

    /**
     * 附身到被监控对象上，返回的影子上的行为会被记录，发布时一起分发
     * @return 影子；没有神使的对象返回它本身
     */
    @SuppressWarnings("unchecked")
    public static <T> T possessOn(T soul) {
        if (soul == null) {
            return null;
        }
        Object real = soul(soul);
        _Angel angel = angelOf(real.getClass());
        if (angel == null) {
            return soul;
        }
        // Every call gives a new shadow with its own PossessedProxy, so actions recorded on one
        // shadow never mix with another's.
        return (T) angel.newShadow(real, new PossessedProxy());
    }

    /**
     * 监控的焦点：类型表示该类型的任意 Id，对象表示与它 Id 相同的对象
     */
    public static Object focusOn(Object classOrInstance) {
        // Already a type or a shadow, so it can serve as a focus unchanged.
        if (classOrInstance instanceof Class || classOrInstance instanceof _Shadow) {
            return classOrInstance;
        }
        _Angel angel = angelOf(classOrInstance.getClass());
        if (angel == null) {
            return classOrInstance;
        }
        return angel.newShadow(classOrInstance, new WatchedProxy());
    }

    /**
     * 返回影子附身的对象，不是影子时返回它本身
     */
    @SuppressWarnings("unchecked")
    public static <T> T soul(T possessed) {
        if (possessed instanceof _Shadow) {
            Object soul = ((_Shadow) possessed).getSoul();
            if (soul != null) {
                return (T) soul;
            }
        }
        return possessed;
    }

    /**
     * 发布对象：先分发影子上记录的行为，最后是 ACTION_FINAL(事件本身)，然后转发给混入的光神经
     */
    public void publish(Object possessed) {
        if (possessed == null) {
            return;
        }
        // Dispatcher lookup later uses this exact type, so watchers registered on a supertype's
        // Class are not found unless an angel maps the type to it.
        Class<?> type = typeOf(possessed);
        Object soul = soul(possessed);

        ActionNode chain = null;
        if (possessed instanceof _Shadow) {
            _Proxy proxy = ((_Shadow) possessed).getProxy();
            if (proxy instanceof PossessedProxy) {
                // Only a PossessedProxy records actions; a shadow from focusOn contributes just
                // the final node.
                chain = ((PossessedProxy) proxy).getAndClearActions();
            }
        }

        // ACTION_FINAL 节点带着 Soul，跨进程时对方从这里取回 Soul
        ActionNode last = ActionNode.obtain();
        last.actionId = _Shadow.ACTION_FINAL;
        last.data = new Object[]{soul};
        if (chain == null) {
            chain = last;
        } else {
            ActionNode tail = chain;
            // Walk to the tail so FINAL comes last; e.g. recorded A->B becomes A->B->FINAL.
            while (tail.next() != null) {
                tail = tail.next();
            }
            tail.append(last);
        }

        // The id is computed once and shared by local dispatch and forwarding.
        Object id = idOf(type, soul);
        dispatch(type, id, soul, chain);
        forward(type, id, chain);
    }

    /**
     * 监控焦点，可以是 focusOn 或 possessOn 的结果
     */
    public IWatching watch(Object focus) {
        Class<?> type = typeOf(focus);
        // For a Class focus soul returns the Class and idOf gives DUMMY_ID, so the watch covers
        // every instance of the type.
        return new Watching(type, idOf(type, soul(focus)));
    }

    /**
     * 分出光神经，交给其他进程的 GodsEye 混入后，那里发布的事件会在这里分发
     */
    public OpticNerve divideOpticNerve() {
        return inlet;
    }

    /**
     * 混入光神经，之后这里发布的事件都会转发给它
     */
    public void mixOpticNerve(OpticNerve opticNerve) {
        // Mixing in its own inlet is refused, and addIfAbsent ignores a nerve that is already
        // mixed in.
        if (opticNerve == null || opticNerve == inlet) {
            return;
        }
        nerves.addIfAbsent(opticNerve);
    }

    private static Class<?> typeOf(Object o) {
        if (o instanceof Class) {
            return (Class<?>) o;
        }
        if (o instanceof _Shadow) {
            return ((_Shadow) o).observableType();
        }
        _Angel angel = angelOf(o.getClass());
        return angel != null ? angel.observableType() : o.getClass();
    }

    private static Object idOf(Class<?> type, Object soul) {
        // A null soul, a Class, or a type without ids all fall back to DUMMY_ID, the same key a
        // type-wide watch registers under.
        if (soul == null || soul instanceof Class) {
            return UnionId.DUMMY_ID;
        }
        _Angel angel = angelOf(type);
        if (angel == null || !angel.hasId()) {
            return UnionId.DUMMY_ID;
        }
        Object id = angel.getId(soul);
        return id == null ? UnionId.DUMMY_ID : id;
    }

    static _Angel angelOf(Class<?> type) {
        Object angel = angels.get(type);
        if (angel == null) {
            angel = create(packageOf(type) + "_Angel_" + type.getSimpleName(), type.getClassLoader(), _Angel.class);
            angels.putIfAbsent(type, angel);
        }
        return angel == NONE ? null : (_Angel) angel;
    }

    /**
     * 从观察者的类开始向父类查找先知
     */
    static _Prophet prophetOf(Class<?> receiverType) {
        Object prophet = prophets.get(receiverType);
        if (prophet == null) {
            prophet = NONE;
            // Tries each class up the hierarchy until one name resolves; e.g. ConfigObv with value
            // "ConfigObv" looks up com.meltara.zh.sdk.pub._Prophet_ConfigObv first, then each
            // superclass, down to Object, and caches NONE if none exists.
            for (Class<?> c = receiverType; c != null && prophet == NONE; c = c.getSuperclass()) {
                Observer observer = c.getAnnotation(Observer.class);
                String name = observer != null ? observer.value() : c.getSimpleName();
                prophet = create(packageOf(c) + "_Prophet_" + name, c.getClassLoader(), _Prophet.class);
            }
            prophets.putIfAbsent(receiverType, prophet);
        }
        return prophet == NONE ? null : (_Prophet) prophet;
    }

    private static String packageOf(Class<?> c) {
        String name = c.getName();
        // Keeps the trailing dot, and for nested classes cuts at the last dot before the $ part; a
        // class in the default package gives "".
        return name.substring(0, name.lastIndexOf('.') + 1);
    }

    /**
     * @return 按名字创建的实例，类不存在或类型不对时返回 NONE
     */
    private static Object create(String className, ClassLoader loader, Class<?> type) {
        try {
            Class<?> c = Class.forName(className, true, loader);
            if (type.isAssignableFrom(c)) {
                Constructor<?> constructor = c.getDeclaredConstructor();
                // Allows generated classes whose no-arg constructor is not public.
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // 没有生成的类
        }
        return NONE;
    }

    private ActionDispatcher dispatcherOf(Class<?> type) {
        ActionDispatcher dispatcher = dispatchers.get(type);
        if (dispatcher == null) {
            _Angel angel = angelOf(type);
            // Chosen once per type; putIfAbsent makes every thread share the first dispatcher
            // stored, so registrations never split across two.
            dispatcher = angel != null && angel.hasId() ? new IdFilterDispatcher() : new IdIgnoredDispatcher();
            ActionDispatcher old = dispatchers.putIfAbsent(type, dispatcher);
            if (old != null) {
                dispatcher = old;
            }
        }
        return dispatcher;
    }

    /**
     * 找出观察者的先知中观察 type 的 Actor，按 (actionId, mode) 建立分发表
     */
    private static SparseArray<HandleInfo> handlesOf(Object receiver, Class<?> type) {
        SparseArray<HandleInfo> handleMap = new SparseArray<HandleInfo>();
        _Prophet prophet = prophetOf(receiver.getClass());
        if (prophet != null) {
            for (_Actor actor : prophet.getActors()) {
                if (!actor.observeType().isAssignableFrom(type)) {
                    continue;
                }
                int[] actions = actor.observedActions();
                // actions holds (actionId, mode) pairs; e.g. [a1, m1, a2, m2] gives two entries, a
                // trailing odd element is ignored, and a later actor overwrites an earlier entry
                // for the same actionId.
                for (int i = 0; i + 1 < actions.length; i += 2) {
                    handleMap.put(actions[i], new HandleInfo(actor, WatchMode.valueOf(actions[i + 1])));
                }
            }
        }
        if (handleMap.size() == 0) {
            // Fails at assignTo time instead of registering a receiver that could never be called.
            throw new IllegalArgumentException(receiver.getClass().getName() + " has no actor for " + type.getName());
        }
        return handleMap;
    }

    private void dispatch(Class<?> type, Object id, Object soul, ActionNode chain) {
        // Uses get, not dispatcherOf, so publishing a type nobody has watched creates no
        // dispatcher.
        ActionDispatcher dispatcher = dispatchers.get(type);
        if (dispatcher == null) {
            return;
        }
        Iterable<WatchingInfo> watchings = dispatcher.getWatching(id);
        if (watchings == null) {
            return;
        }
        for (WatchingInfo watching : watchings) {
            for (ActionNode node = chain; node != null; node = node.next()) {
                // Each node goes both to its own handle and to the ACTION_EACH handle; e.g. chain
                // A->FINAL with both kinds of handle makes four deliveries.
                deliver(watching, watching.handleMap.get(node.actionId), soul, node);
                deliver(watching, watching.handleMap.get(_Shadow.ACTION_EACH), soul, node);
            }
        }
    }

    private static void deliver(final WatchingInfo watching, final HandleInfo handle, final Object soul, final ActionNode node) {
        if (handle == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // 取消监控时 receiver 被置空，已排队的分发不再执行
                Object receiver = watching.receiver;
                if (receiver == null) {
                    return;
                }
                try {
                    // Observer exceptions are printed and swallowed so they cannot stop the other
                    // deliveries.
                    handle.actor.act(receiver, soul, node.actionId, node.data);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        switch (handle.mode) {
            case Main:
                Looper mainLooper = Looper.getMainLooper();
                // On the main thread the handler runs synchronously, before publish returns.
                if (Looper.myLooper() == mainLooper) {
                    task.run();
                } else {
                    Handler handler = mainHandler;
                    // The handler is rebuilt if absent or bound to another looper; racing threads
                    // may each create one, and the last one stored is kept.
                    if (handler == null || handler.getLooper() != mainLooper) {
                        handler = new Handler(mainLooper);
                        mainHandler = handler;
                    }
                    handler.post(task);
                }
                break;
            case Async:
                asyncExecutor.execute(task);
                break;
            default:
                backgroundExecutor.execute(task);
                break;
        }
    }

    private void forward(Class<?> type, Object id, ActionNode chain) {
        if (nerves.isEmpty()) {
            return;
        }
        // DUMMY_ID 与 UnionId 不能写入 Parcel，传 null 由对方从 Soul 重新计算
        Object nerveId = id == UnionId.DUMMY_ID || id instanceof UnionId ? null : id;
        // The previous value is restored in finally, so a publish made from inside a nerve does
        // not clear the outer marker.
        GodsEye previous = forwarding.get();
        forwarding.set(this);
        try {
            for (OpticNerve nerve : nerves) {
                try {
                    // A failing nerve is logged and the remaining nerves still receive the chain.
                    nerve.transActions(type, nerveId, chain);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } finally {
            forwarding.set(previous);
        }
    }

    private static ThreadFactory threads(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    private class Inlet implements OpticNerve {

        @Override
        public void transActions(Class<?> mayEmitter, Object id, ActionNode action) {
            if (forwarding.get() == GodsEye.this) {
                // 自己转发出去又回到自己的事件，已经在发布时分发过了
                return;
            }
            Object soul = null;
            for (ActionNode node = action; node != null; node = node.next()) {
                // The soul is taken from the first data element of the FINAL node; if there are
                // several, the last one wins.
                if (node.actionId == _Shadow.ACTION_FINAL && node.data != null && node.data.length > 0) {
                    soul = node.data[0];
                }
            }
            // A null id, sent for DUMMY_ID or UnionId, is recomputed here from the soul using this
            // process's angel.
            dispatch(mayEmitter, id != null ? id : idOf(mayEmitter, soul), soul, action);
        }
    }

    private class Watching implements IWatching {

        private final Class<?> type;

        private final Object id;

        private WatchingInfo info;

        private FastRemoveQueue.Remover remover;

        Watching(Class<?> type, Object id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public synchronized IWatching assignTo(Object receiver) {
            // Reassignment first unregisters the old receiver and nulls it, so deliveries already
            // queued for it are skipped; assignTo(null) only unregisters.
            if (remover != null) {
                remover.remove(id);
                info.receiver = null;
                remover = null;
                info = null;
            }
            if (receiver != null) {
                WatchingInfo watching = new WatchingInfo();
                watching.handleMap = handlesOf(receiver, type);
                watching.receiver = receiver;
                // The remover is later called with this same id.
                remover = dispatcherOf(type).addWatching(id, watching);
                info = watching;
            }
            return this;
        }
    }
}
