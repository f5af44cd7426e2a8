/*
 * Lazily creates one shared ExecutorProcessor per kind of work and keeps it in a static
 * AtomicReference. Each factory first returns an existing instance. Otherwise it builds a pool and
 * publishes it with compareAndSet; a thread that loses that race shuts its own pool down and
 * returns the winner's. Only the first successful call's settings count, so a rejectHandler passed
 * after the pool exists is ignored.
 */
package com.meltara.zh.sdk.baselib.magi.task.processor;

import com.meltara.zh.sdk.baselib.magi.task.IProcessor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 线程处理器
 */
public final class Processors {

    private static final AtomicReference<ExecutorProcessor> IO_PROCESSOR = new AtomicReference<>(null);
    private static final AtomicReference<ExecutorProcessor> CPU_PROCESSOR = new AtomicReference<>(null);
    private static final AtomicReference<ExecutorProcessor> DISPOSABLE_PROCESSOR = new AtomicReference<>(null);
    private static final AtomicReference<ExecutorProcessor> COMMON_PROCESSOR = new AtomicReference<>(null);
    private static final AtomicReference<ExecutorProcessor> SCHEDULE_PROCESSOR = new AtomicReference<>(null);

    private static final int DISPOSABLE_MAX_SIZE = 20;
    private static final int DISPOSABLE_CORE_SIZE = DISPOSABLE_MAX_SIZE;

    private static final int COMMON_MAX_SIZE = 35;
    private static final int COMMON_CORE_SIZE = 25;

    private static final int SCHEDULE_MAX_SIZE = 24;
    private static final int SCHEDULE_CORE_SIZE = 16;

    /**
     * 适用于IO类型得任务处理.
     *
     * @return {@link IProcessor}
     */
    public static IProcessor io() {
        ExecutorProcessor processor = IO_PROCESSOR.get();
        if (processor != null) {
            return processor;
        }
        // No core threads, an unbounded maximum and a hand-off queue: each task runs at once on an
        // idle thread or a new one, and a thread idle for 60 seconds exits.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        processor = new ExecutorProcessor(executor);
        if (IO_PROCESSOR.compareAndSet(null, processor)) {
            return processor;
        }
        // Another thread published its pool first, so this unused one is shut down and the
        // published one is returned.
        executor.shutdown();
        return IO_PROCESSOR.get();
    }

    /**
     * 适用于计算类型得任务处理.
     *
     * @return {@link IProcessor}
     */
    public static IProcessor computation() {
        ExecutorProcessor processor = CPU_PROCESSOR.get();
        if (processor != null) {
            return processor;
        }
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // A fixed pool with one thread per available processor; with 8 processors, the ninth
        // concurrent task waits in the unbounded queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cpuCount, cpuCount,
                0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        processor = new ExecutorProcessor(executor);

        if (CPU_PROCESSOR.compareAndSet(null, processor)) {
            return processor;
        }
        executor.shutdown();
        return CPU_PROCESSOR.get();
    }

    //一次性处理

    /**
     * 消息处理. 使用这个处理器需要自己处理异步中的并发问题,否则并发的时候同一时刻有超出MAX个的同时运行会出错
     *
     * @param rejectHandler 拒绝策略
     * @return {@link IProcessor}
     */
    public static IProcessor disposable(RejectedExecutionHandler rejectHandler) {
        ExecutorProcessor processor = DISPOSABLE_PROCESSOR.get();
        if (processor != null) {
            return processor;
        }
        // Twenty threads and a hand-off queue with no capacity: while 20 tasks run, the 21st goes
        // straight to rejectHandler.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(DISPOSABLE_CORE_SIZE, DISPOSABLE_MAX_SIZE,
                0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), rejectHandler);
        processor = new ExecutorProcessor(executor);
        if (DISPOSABLE_PROCESSOR.compareAndSet(null, processor)) {
            return processor;
        } else {
            executor.shutdown();
        }
        return DISPOSABLE_PROCESSOR.get();
    }

    //通用的异步处理

    /**
     * 通用的线程池. 使用这个处理器需要自己处理异步中的并发问题,否则并发的时候同一时刻有超出MAX个的同时运行会出错
     *
     * @param rejectHandler 拒绝策略
     * @return {@link IProcessor}
     */
    public static IProcessor common(RejectedExecutionHandler rejectHandler) {
        ExecutorProcessor processor = COMMON_PROCESSOR.get();
        if (processor != null) {
            return processor;
        }
        // The executor grows past core size only once the bounded queue is full. Tasks 1 to 25
        // run, the next 200 wait, and tasks 226 to 235 get extra threads. While all are busy, the
        // 236th is rejected. Threads above the core of 25 exit after one idle minute.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(COMMON_CORE_SIZE, COMMON_MAX_SIZE,
                1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(200), rejectHandler);
        processor = new ExecutorProcessor(executor);
        if (COMMON_PROCESSOR.compareAndSet(null, processor)) {
            return processor;
        } else {
            executor.shutdown();
        }
        return COMMON_PROCESSOR.get();
    }

    //定时任务

    /**
     * 定时任务
     *
     * @param rejectHandler 拒绝策略
     * @return {@link IProcessor}
     */
    public static IProcessor SCHEDULE(RejectedExecutionHandler rejectHandler) {
        ExecutorProcessor processor = SCHEDULE_PROCESSOR.get();
        if (processor != null) {
            return processor;
        }
        // arrange() schedules with zero delay, as execute would. The delay queue is
        // unbounded, so rejection happens only after shutdown.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(SCHEDULE_CORE_SIZE, rejectHandler);
        processor = new ExecutorProcessor(executor);
        if (SCHEDULE_PROCESSOR.compareAndSet(null, processor)) {
            return processor;
        } else {
            executor.shutdown();
        }
        return SCHEDULE_PROCESSOR.get();
    }
}
