package com.meltara.zh.sdk.im.aop;

import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.DeclarePrecedence;
import org.aspectj.lang.annotation.Pointcut;

/**
 * @Description
 * 当使用@ReqMerge 注解时，将对该方法进行AOP代理
 * 1、同一方法、同一对象、除回调外参数相同的请求视为同一请求
 * 2、同一请求进行中时，后来调用的回调排队，不再执行方法体
 * 3、请求结束时，排队的回调与首个回调一起收到同一结果
 * 与@LoginAuth同时使用时先做登录校验，未通过的调用不参与合并
 */
@Aspect
// An inner advice sees the original arguments, not the merged callback, so LoginAuth must run
// first: a refusal it answers itself would otherwise never end the merged request.
@DeclarePrecedence("com.meltara.zh.sdk.im.aop.LoginAuthAspect, com.meltara.zh.sdk.im.aop.ReqMergeAspect")
public class ReqMergeAspect {
    private static final String TAG = "ReqMerge";
    public static ReqMergeAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static ReqMergeAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.im.aop.ReqMergeAspect", initFailureCause);
        }
        return instance;
    }

    private static Throwable initFailureCause;

    static {
        try {
            instance = new ReqMergeAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    // 进行中的请求，key为[方法签名, 目标对象, 除回调外的参数...]
    private final Map<List<Object>, MergedCallback> running = new HashMap<>();

    /**
     * 匹配所有被@ReqMerge注解的方法执行
     */
    @Pointcut("execution(@com.meltara.zh.sdk.im.aop.ReqMerge * *..*(..))")
    public void mergeRequest() {
    }

    /**
     * The callback is the last argument. The first caller's request runs with a callback that
     * answers every caller queued meanwhile; a queued caller returns null at once. A null
     * callback never starts a merged request: with one running it is dropped, since there is
     * nobody to answer, and otherwise the method runs as called.
     */
    @Around("mergeRequest() && @annotation(param)")
    public Object aroundRequest(final ProceedingJoinPoint point, final ReqMerge param) throws Throwable {
        final Object[] args = point.getArgs();
        if (args.length <= 0 || !(args[args.length - 1] == null || args[args.length - 1] instanceof ResultCallback)) {
            throw new IllegalArgumentException("Method last param must be ResultCallback");
        }
        final ResultCallback<Object> callback = (ResultCallback<Object>) args[args.length - 1];
        final String methodName = point.getSignature().getName();

        List<Object> key = new ArrayList<>(args.length + 1);
        key.add(point.getSignature().toLongString());
        key.add(point.getTarget());
        key.addAll(Arrays.asList(args).subList(0, args.length - 1));

        MergedCallback merged = null;
        synchronized (running) {
            MergedCallback current = running.get(key);
            if (current != null) {
                // 相同请求进行中，回调排队等待同一结果
                if (callback != null) {
                    current.callbacks.add(callback);
                }
                Log.i(TAG, "merged request:" + methodName);
                return null;
            }
            if (callback != null) {
                merged = new MergedCallback(key, callback);
                running.put(key, merged);
            }
        }
        if (merged == null) {
            return point.proceed();
        }

        Object[] newArgs = Arrays.copyOf(args, args.length);
        newArgs[args.length - 1] = merged;
        try {
            return point.proceed(newArgs);
        } catch (Throwable e) {
            // The first caller gets the exception itself; callers queued behind it are told here.
            merged.abort(methodName, e);
            throw e;
        }
    }

    /**
     * 合并后的回调：首次回调时结束该请求，此后相同请求重新发起
     */
    private final class MergedCallback implements ResultCallback<Object> {
        private final List<Object> key;
        // Guarded by running; no longer changes once the request has ended.
        private final List<ResultCallback<Object>> callbacks = new ArrayList<>();
        private boolean ended;

        MergedCallback(List<Object> key, ResultCallback<Object> first) {
            this.key = key;
            this.callbacks.add(first);
        }

        private List<ResultCallback<Object>> end() {
            synchronized (running) {
                if (!ended) {
                    ended = true;
                    running.remove(key);
                }
                return new ArrayList<>(callbacks);
            }
        }

        private void abort(String methodName, Throwable e) {
            List<ResultCallback<Object>> queued;
            synchronized (running) {
                if (ended) {
                    return;
                }
                queued = end();
            }
            for (ResultCallback<Object> c : queued.subList(1, queued.size())) {
                c.onFailed(-1, "接口调用发生异常:" + methodName + "," + e.getMessage());
            }
        }

        @Override
        public void onSuccess(Object result) {
            // Callbacks run outside the lock, each in the order it was queued.
            for (ResultCallback<Object> c : end()) {
                c.onSuccess(result);
            }
        }

        @Override
        public void onFailed(int code, String error) {
            for (ResultCallback<Object> c : end()) {
                c.onFailed(code, error);
            }
        }
    }
}
