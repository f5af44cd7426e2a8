/*
 * Runs Task objects on shared pools built on first use: a disposable pool with no queue, a common
 * pool with a bounded queue and a scheduled pool, plus pools made by newThreadPool. The submit and
 * schedule methods return builders whose onUI and resultOnUI flags are read when execute or
 * schedule is called. That call wraps the Task in a runnable that checks a cancel flag, picks the
 * thread for work and result, and sends exceptions to onError. The wrapper is recorded in
 * taskPairs under its mode, so the rejection handler of a full pool can find the Task and report
 * the rejection through onError.
 */
package com.meltara.zh.sdk.baselib.magi.task.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ZhTaskMaker {
    private static final int COMMON_CORE_SIZE = 25;
    private static final int COMMON_MAX_SIZE = 35;
    private static final int DISPOSABLE_CORE_SIZE = 20;
    private static final int DISPOSABLE_MAX_SIZE = 20;
    private static final int SCHEDULE_CORE_SIZE = 24;
    /**
     * The MODE_* values pick the pool, key taskPairs and choose the rejection message; the
     * SCHEDULE_MODE_* values pick which ScheduledThreadPoolExecutor method scheduleTask calls.
     */
    private static final int MODE_DISPOSE = 1;
    private static final int MODE_COMMON = 2;
    private static final int MODE_SCHEDULE = 3;
    private static final int MODE_CUSTOM = 4;
    private static final int SCHEDULE_MODE_NORMAL = 5;
    private static final int SCHEDULE_MODE_RATE = 6;
    private static final int SCHEDULE_MODE_DELAY = 7;
    /**
     * Each shared pool stays null until the first task of its kind arrives, then is built once
     * under the instance lock behind a double-checked null test.
     */
    private ThreadPoolExecutor mCommonThreadPool;
    private ThreadPoolExecutor mDisposableThreadPool;
    private ScheduledThreadPoolExecutor mScheduledThreadPoolExecutor;
    /**
     * For each mode, maps every wrapper runnable that has not yet started to its Task. An entry is
     * removed when the runnable starts or is rejected, which lets a rejection handler reach the
     * Task of a runnable it receives.
     */
    private SparseArray<Map<Runnable, Task>> taskPairs = new SparseArray<>();

    public interface ITaskListener<T>
    {
        void onResult(T result);
    }

    public interface Cancelable{
        void cancel();
    }

    public interface IExecutor<T>{
        Future<T> execute();
        Future<T> execute(ITaskListener listener);
    }

    public interface IScheduleAction<T> extends ISchedule<T>{
        ISchedule onUI();
        ISchedule resultOnUI();
    }

    public interface IAction<T> extends IExecutor<T>{
        IExecutor onUI();
        IExecutor resultOnUI();
    }

    public interface ICustomExecutor<T>{
        ZHCustomTaskFuture<T> execute();
        ZHCustomTaskFuture<T> execute(ITaskListener listener);
    }

    public interface ISchedule<T>{
        Future<T> schedule();
        Future<T> schedule(ITaskListener listener);
    }

    public interface ICustomAction<T> extends ICustomExecutor<T>{
        ICustomExecutor<T> onUI();
        ICustomExecutor<T> resultOnUI();
    }

    /**
     * Wraps the pool's future, which is set only after the task is handed to a pool; mCancelled is
     * the flag each wrapper runnable of this handle checks before work, result and error
     * callbacks.
     */
    public static class Future<T> implements Cancelable,java.util.concurrent.Future{
        private java.util.concurrent.Future future;
        final AtomicBoolean mCancelled = new AtomicBoolean(false);
        @Override
        public void cancel() {
            future.cancel(true);
            mCancelled.set(true);
        }

        private void setFuture(java.util.concurrent.Future future){
            this.future = future;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            return (T)future.get();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return (T)future.get(timeout,unit);
        }
    }

    /**
     * 任务执行体，由调用者实现 work 与 onError 两个方法。
     */
    public interface Task<T>{
        /**
         * 会在内部调用，无须关注线程问题。内部已经try catch并回调onError，所以此方法中不需要再次try catch
         * @return 本方法执行结果
         */
        T work();

        /**
         * 异常回调，默认运行在worker thread。
         * @param e 发生异常实例
         */
        void onError(Exception e);
    }

    /**
     * A single counter serves every pool, so thread numbers start at 1 and rise across all pools
     * in creation order.
     */
    private static final ThreadFactory M_THREAD_FACTORY = new ThreadFactory() {

        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "zhaohuTask #" + mCount.getAndIncrement());
        }
    };

    public static class ZHThreadPoolRejectException extends Exception{
        ZHThreadPoolRejectException(String msg){
            super(msg);
        }
    }

    public interface ZHCustomTaskFuture<T> extends Cancelable{
        void shutDown();
        ICustomAction<T> submit(Task<T> task);
    }

    /**
     * Created by createMainHandler the first time a task asks for the main thread, then reused.
     */
    private Handler mainUIHandler;

    private ZhTaskMaker(){
    }

    /**
     * The JVM initializes this holder, and with it the single instance, on the first call to
     * getInstance.
     */
    private static class ZhTaskMakerHolder{
        private static final ZhTaskMaker instance = new ZhTaskMaker();
    }

    /**
     * 一次性线程池
     * @param task 任务
     * @return 任务句柄 {@link Executor}
     */
    public IAction submitDisposable(Task task){
        // Nothing runs until execute is called on the returned builder, so onUI or resultOnUI must
        // be chained before it.
        return new Executor(task,MODE_DISPOSE);
    }

    /**
     * 延迟执行一次的任务
     * @param task 任务
     * @param delayed 延迟时间
     * @param unit 时间单位
     * @return 任务句柄, {@link Scheduler}
     */
    public IScheduleAction submitDisposable(Task task,int delayed,TimeUnit unit){
        // Runs on the shared scheduled pool, not the disposable one; the period of 0 is never
        // used, because SCHEDULE_MODE_NORMAL calls schedule.
        return new Scheduler(task,delayed,0,unit,SCHEDULE_MODE_NORMAL);
    }

    /**
     * 通用线程池，默认任务队列LinkedBlockingQueue
     * @param task 任务
     * @return 任务句柄, {@link Executor}
     */
    public IAction submitCommon(Task task){
        return new Executor(task,MODE_COMMON);
    }

    /**
     * 以固定频率执行任务，和Timer#scheduleAtFixedRate一致
     * @param task 任务
     * @param delayed 延迟时间
     * @param deltaTime 执行间隔时间
     * @return 任务句柄, {@link Scheduler}
     */
    public IScheduleAction scheduleFixedRate(Task task,int delayed, int deltaTime,TimeUnit unit){
        // deltaTime must be positive: scheduleAtFixedRate throws IllegalArgumentException for a
        // period of 0 or less, and the exception comes from schedule(), not from this call.
        return new Scheduler(task,delayed,deltaTime,unit,SCHEDULE_MODE_RATE);
    }

    /**
     * 以固定延时执行任务，和ScheduledThreadPoolExecutor#scheduleWithFixedDelay一致
     * @param task 任务
     * @param delayed 延迟时间
     * @param deltaTime 执行间隔时间
     * @return 任务句柄, {@link Scheduler}
     */
    public IScheduleAction scheduleFixedDelay(Task task,int delayed, int deltaTime,TimeUnit unit){
        // The same positive deltaTime rule applies here; each run starts deltaTime after the
        // previous run ends.
        return new Scheduler(task,delayed,deltaTime,unit,SCHEDULE_MODE_DELAY);
    }

    /**
     * 提供自定义线程池，具体参数按照ThreadPoolExecutor说明即可
     * @param corePoolSize 核心线程数
     * @param maximumPoolSize 最大线程数
     * @param workQueue 任务队列
     * @return 任务句柄, {@link CustomExecutor}
     */
    public ICustomAction newThreadPool(int corePoolSize, int maximumPoolSize,
                                       BlockingQueue<Runnable> workQueue){
        // Each call creates a new pool, which lives until shutDown is called on a future it
        // returns.
        return new CustomExecutor(corePoolSize,maximumPoolSize,workQueue);
    }

    /**
     * Keeps one Future for its whole life, so a second schedule call points that Future at the
     * newer pool future while both runs share one cancel flag.
     */
    private class Scheduler implements IScheduleAction{
        Task task;
        int initialDelay;
        int period;
        int mode;
        TimeUnit unit;
        Future future;
        boolean onUi = false;
        boolean resultOnUi = false;

        Scheduler(Task task, int initialDelay, int period, TimeUnit unit,int mode) {
            this.task = task;
            this.initialDelay = initialDelay;
            this.period = period;
            this.mode = mode;
            this.unit = unit;
            future = new Future();
        }

        @Override
        public ISchedule onUI() {
            this.onUi = true;
            return this;
        }

        @Override
        public ISchedule resultOnUI() {
            this.resultOnUi = true;
            return this;
        }

        @Override
        public Future schedule() {
            return scheduleTask(this,null);
        }

        @Override
        public Future schedule(ITaskListener listener) {
            return scheduleTask(this,listener);
        }
    }

    /**
     * Reused the same way as Scheduler: repeated execute calls share one Future and one cancel
     * flag, and the Future keeps only the latest pool future.
     */
    private class Executor implements IAction{
        Task task;
        boolean OnUI = false;
        boolean resultOnUI = false;
        int mode;
        Future future;

        Executor(Task task, int mode) {
            this.task = task;
            this.mode = mode;
            future = new Future();
        }

        @Override
        public IExecutor onUI() {
            this.OnUI = true;
            return this;
        }

        @Override
        public IExecutor resultOnUI() {
            this.resultOnUI = true;
            return this;
        }

        @Override
        public Future execute() {
            return submitTask(this,null);
        }

        @Override
        public Future execute(ITaskListener listener) {
            return submitTask(this,listener);
        }
    }

    /**
     * cancel only raises the flag and does not interrupt the pool thread, so a work call already
     * running finishes, but its result and errors are dropped.
     */
    private class CustomFuture<T> implements ZHCustomTaskFuture<T>{
        CustomExecutor<T> executor;
        AtomicBoolean mCancelled = new AtomicBoolean(false);
        CustomFuture(CustomExecutor<T> executor){
            this.executor = executor;
        }

        @Override
        public void shutDown() {
            if(!executor.threadPool.isShutdown()){
                executor.threadPool.shutdown();
            }
        }

        @Override
        public ICustomAction<T> submit(Task<T> task) {
            // Replaces the task on the shared executor and returns it, so the next execute runs
            // the new task on the same pool with the same onUI and resultOnUI flags.
            executor.task = task;
            return executor;
        }

        @Override
        public void cancel() {
            mCancelled.set(true);
        }
    }

    private class CustomExecutor<T> implements ICustomAction{
        boolean onUI = false;
        boolean resultOnUI = false;
        ThreadPoolExecutor threadPool;
        Task task;

        CustomExecutor(int corePoolSize, int maximumPoolSize, BlockingQueue<Runnable> workQueue) {
            // Idle threads above the core count end at once, since keep-alive is 0. The handler
            // uses MODE_COMMON because submitCustomTask registers its runnables under that mode,
            // so a rejected custom task is found and reported as a common task.
            this.threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 0L, TimeUnit.SECONDS,
                    workQueue, M_THREAD_FACTORY, returnHandlerByMode(MODE_COMMON));
        }

        @Override
        public ICustomExecutor<T> onUI() {
            this.onUI = true;
            return this;
        }

        @Override
        public ICustomExecutor<T> resultOnUI() {
            this.resultOnUI = true;
            return this;
        }

        @Override
        public ZHCustomTaskFuture<T> execute() {
            return submitCustomTask(this,null);
        }

        @Override
        public ZHCustomTaskFuture<T> execute(ITaskListener listener) {
            return submitCustomTask(this,listener);
        }
    }

    /**
     * Synchronized so that concurrent first callers create only one Handler.
     */
    private synchronized void createMainHandler(){
        if(mainUIHandler == null){
            mainUIHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Reads the builder's flags, wraps the task, submits it to the pool for the builder's mode and
     * binds the pool future to the builder's Future; a null task returns null.
     */
    private Future submitTask(Executor handle, ITaskListener listener){
        Task task = handle.task;
        int mode = handle.mode;
        boolean workOnUI = handle.OnUI;
        boolean resultOnUI = handle.resultOnUI;
        AtomicBoolean canceled = handle.future.mCancelled;
        java.util.concurrent.Future future = null;
        if(task == null){
            return null;
        }
        switch(mode){
            case MODE_DISPOSE:
                if(mDisposableThreadPool == null){
                    synchronized (ZhTaskMaker.this){
                        //优化可以以BlockingQueue替代
                        if(mDisposableThreadPool == null){
                            // A SynchronousQueue holds nothing, so when all 20 threads are busy
                            // the 21st concurrent submission is rejected at once.
                            mDisposableThreadPool = new ThreadPoolExecutor(DISPOSABLE_CORE_SIZE, DISPOSABLE_MAX_SIZE,
                                    0L, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>() , M_THREAD_FACTORY,
                                    returnHandlerByMode(MODE_DISPOSE));
                        }
                    }
                }
                // submit wraps the runnable in a FutureTask, and on rejection the handler receives
                // that FutureTask rather than the map key. Its lookup misses, so the rejection is
                // reported by the check after the switch.
                future = mDisposableThreadPool.submit(
                        formInsideTaskRunnable(task,mode,workOnUI,resultOnUI,canceled,listener)
                );
                break;
            case MODE_COMMON:
                if(mCommonThreadPool == null){
                    synchronized (ZhTaskMaker.this){
                        if(mCommonThreadPool == null){
                            // Threads grow to 25, then up to 200 tasks queue, then 10 more threads
                            // start. With 35 busy and 200 waiting, the 236th outstanding task is
                            // rejected. Threads above 25 end after one idle minute.
                            mCommonThreadPool = new ThreadPoolExecutor( COMMON_CORE_SIZE,COMMON_MAX_SIZE,1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(200),
                                    M_THREAD_FACTORY, returnHandlerByMode(MODE_COMMON));
                        }
                    }
                }
                future = mCommonThreadPool.submit(
                        formInsideTaskRunnable(task,mode,workOnUI,resultOnUI,canceled,listener)
                );
                break;
            default:
                task.onError(new ZHThreadPoolRejectException("submit not known task mode"));
                break;
        }
        // Only the rejection handler can have cancelled a future that submit just returned.
        if(future != null && future.isCancelled()){
            // The key is the wrapper runnable, which the handler never saw, so the entry is
            // removed by value: one entry whose value is this task.
            taskPairs.get(mode).values().remove(task);
            task.onError(new ZHThreadPoolRejectException("submit task reject by threadPoolExecutor"));
        }
        handle.future.setFuture(future);
        return handle.future;
    }

    /**
     * Uses execute, so on rejection the handler receives the wrapper itself, finds it under
     * MODE_COMMON and calls onError. A null task starts nothing and returns a future whose submit
     * can supply a task.
     */
    private ZHCustomTaskFuture submitCustomTask(CustomExecutor executor, ITaskListener listener){
        if(executor.task == null){
            return new CustomFuture(executor);
        }
        CustomFuture future = new CustomFuture(executor);
        Runnable future1 = formInsideTaskRunnable(executor.task,MODE_COMMON,executor.onUI,
                executor.resultOnUI,future.mCancelled,listener);
        executor.threadPool.execute(future1);
        return future;
    }

    /**
     * Builds the scheduled pool on first use, wraps the task under MODE_SCHEDULE with the
     * scheduler's cancel flag and starts it according to the scheduler's mode; a null task returns
     * null.
     */
    private Future scheduleTask(Scheduler scheduler, ITaskListener listener){
        if(scheduler.task == null){
            return null;
        }
        if(mScheduledThreadPoolExecutor == null){
            synchronized (ZhTaskMaker.this){
                if(mScheduledThreadPoolExecutor == null){
                    mScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(SCHEDULE_CORE_SIZE,
                            M_THREAD_FACTORY,returnHandlerByMode(MODE_SCHEDULE));
                }
            }
        }
        Runnable task = formInsideTaskRunnable(scheduler.task,MODE_SCHEDULE,scheduler.onUi,
                scheduler.resultOnUi,scheduler.future.mCancelled,listener);
        ScheduledFuture<?> future;
        switch (scheduler.mode) {
            case SCHEDULE_MODE_NORMAL:
                future = mScheduledThreadPoolExecutor.schedule(task,scheduler.initialDelay,scheduler.unit);
                break;
            case SCHEDULE_MODE_RATE:
                // In the periodic modes the same wrapper runs every period, and each run removes
                // it from taskPairs, which has an effect only on the first run.
                future = mScheduledThreadPoolExecutor.scheduleAtFixedRate(task,scheduler.initialDelay,
                        scheduler.period, scheduler.unit);
                break;
            case SCHEDULE_MODE_DELAY:
                future = mScheduledThreadPoolExecutor.scheduleWithFixedDelay(task,scheduler.initialDelay,
                        scheduler.period, scheduler.unit);
                break;
            default:
                // Any other mode falls back to a single delayed run.
                future = mScheduledThreadPoolExecutor.schedule(task,scheduler.initialDelay,scheduler.unit);
                break;
        }
        scheduler.future.setFuture(future);
        return scheduler.future;
    }

    //inside task define
    private Runnable formInsideTaskRunnable(Task task, int mode, boolean workOnUI,
                                            boolean resultOnUI, final AtomicBoolean canceled,
                                            ITaskListener listener){
        // Builds the wrapper that runs the task under the cancel flag and registers it in
        // taskPairs; the main Handler is created only when the work or the result needs the main
        // thread.
        if(task == null){
            return null;
        }
        if(workOnUI || resultOnUI){
            createMainHandler();
        }
        Map<Runnable,Task> map;
        // SparseArray has no locking of its own, so a mode's map is fetched or created under the
        // taskPairs lock. The map itself is concurrent because pool threads remove from it.
        synchronized (taskPairs){
            map = taskPairs.get(mode);
            if(map == null){
                map = new ConcurrentHashMap<>();
                taskPairs.put(mode, map);
            }
        }
        final Map<Runnable,Task> tempPairs = map;
        final ITaskListener taskListener = listener;
        Runnable insideRunnable = new Runnable() {
            @Override
            public void run() {
                // The entry serves only a rejection, which happens before the task runs.
                tempPairs.remove(this);
                try{
                    // Work and result both run on the main thread. Off that thread, the work is
                    // posted and wrapped in its own try, because this outer catch has already
                    // returned by the time the posted code runs.
                    if(workOnUI){
                        if(!isUIThread()){
                            if(!canceled.get()) {
                                mainUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            executeTask();
                                        }catch (Exception e){
                                            if(!canceled.get()){
                                                task.onError(e);
                                            }
                                        }
                                    }
                                });
                            }
                        }else{
                            executeTask();
                        }
                    }else{
                        // Work runs on this thread and only the result is posted. The flag is
                        // checked before work, before posting and again on the main thread, so a
                        // cancel at any of these points stops delivery; a cancel before work also
                        // leaves the result null.
                        if(resultOnUI){
                            Object result = null;
                            if(!canceled.get()){
                                result = task.work();
                            }
                            if(taskListener != null){
                                if(!isUIThread()){
                                    if(!canceled.get()) {
                                        final Object finalResult = result;
                                        mainUIHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(!canceled.get()) {
                                                    taskListener.onResult(finalResult);
                                                }
                                            }
                                        });
                                    }
                                }else{
                                    if(!canceled.get()) {
                                        taskListener.onResult(result);
                                    }
                                }
                            }
                        }else{
                            executeTask();
                        }
                    }
                }catch (Exception e){
                    if(!canceled.get()){
                        task.onError(e);
                    }
                }
            }

            // With a listener, the flag is checked both before work and before onResult; without
            // one, only before work.
            private void executeTask() {
                if(taskListener != null){
                    if(!canceled.get()){
                        Object result = task.work();
                        if(!canceled.get()){
                            taskListener.onResult(result);
                        }
                    }
                }else if(!canceled.get()){
                    task.work();
                }
            }
        };
        // Registered before the caller hands it to a pool, so a rejection during submission can
        // already find the task.
        map.put(insideRunnable,task);
        return insideRunnable;
    }

    private boolean isUIThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    //define reject handler helper
    private RejectedExecutionHandler returnHandlerByMode(final int mode){
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if(r instanceof java.util.concurrent.Future){
                    // A rejected submission never runs, so its future is completed as cancelled.
                    ((java.util.concurrent.Future<?>) r).cancel(false);
                }
                // A missing map or entry means there is nothing to report here; a FutureTask
                // wrapper made by submit is never a key in these maps.
                Map<Runnable,Task> map = taskPairs.get(mode);
                if(map == null){
                    return;
                }
                Task task = map.remove(r);
                if(task == null){
                    return;
                }
                switch (mode){
                    case MODE_DISPOSE:
                        task.onError(new ZHThreadPoolRejectException("submit disposable task reject by threadPoolExecutor"));
                        break;
                    case MODE_COMMON:
                        task.onError(new ZHThreadPoolRejectException("submit common task reject by threadPoolExecutor"));
                        break;
                    case MODE_SCHEDULE:
                        task.onError(new ZHThreadPoolRejectException("submit schedule task reject by threadPoolExecutor"));
                        break;
                    case MODE_CUSTOM:
                        task.onError(new ZHThreadPoolRejectException("submit custom task reject by threadPoolExecutor"));
                        break;
                    default:
                        task.onError(new ZHThreadPoolRejectException("submit task reject by threadPoolExecutor"));
                        break;
                }
            }
        };
        return handler;
    }

    /**
     * Returns the same instance on every call, so its pools are shared by all callers.
     */
    public static ZhTaskMaker getInstance(){
        return ZhTaskMakerHolder.instance;
    }
}
