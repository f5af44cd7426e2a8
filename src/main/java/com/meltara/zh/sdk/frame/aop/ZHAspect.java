/*
 * AspectJ aspect that times three kinds of work and logs each under the tag "perf_trace" as a
 * label, a class simple name and milliseconds. It times constructors of classes annotated
 * ZHManager or ZHService and any onCreate on a class whose name ends in Component. A static block
 * creates the single instance that aspectOf returns.
 */
package com.meltara.zh.sdk.frame.aop;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 统计Manager、Service及组件初始化耗时
 */
@Aspect()
public class ZHAspect {
    /**
     * Filled only by the static block below.
     */
    public static ZHAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static ZHAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.frame.aop.ZHAspect", initFailureCause);
        }
        return instance;
    }

    private static Throwable initFailureCause;

    static {
        try {
            instance = new ZHAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    @Around("initManager()")
    public void aroundInitManager(ProceedingJoinPoint joinPoint) throws Throwable {
        long begin = System.currentTimeMillis();
        // If the call throws, the exception propagates and no timing line is written.
        joinPoint.proceed();
        // For a constructor-execution join point, getTarget is the new object; e.g. begin 1000,
        // end 1035 logs "initManager Foo 35".
        Log.i("perf_trace", "initManager " + joinPoint.getTarget().getClass().getSimpleName() + " " + (System.currentTimeMillis() - begin));
    }

    @Around("initService()")
    public void aroundInitService(ProceedingJoinPoint joinPoint) throws Throwable {
        long begin = System.currentTimeMillis();
        joinPoint.proceed();
        Log.i("perf_trace", "initService " + joinPoint.getTarget().getClass().getSimpleName() + " " + (System.currentTimeMillis() - begin));
    }

    @Pointcut("execution((@com.meltara.zh.sdk.frame.aop.ZHManager *).new(..))")
    public void initManager() {
    }

    @Pointcut("execution((@com.meltara.zh.sdk.frame.aop.ZHService *).new(..))")
    public void initService() {
    }

    /**
     * Matches by name pattern in any package, not by the ZHComponent annotation.
     */
    @Around("execution(* *..*Component.onCreate(..))")
    public void aroundCreateComp(ProceedingJoinPoint  joinPoint) throws Throwable {
        long begin = System.currentTimeMillis();
        joinPoint.proceed();
        Log.i("perf_trace", "initComponent " + joinPoint.getTarget().getClass().getSimpleName() + " " + (System.currentTimeMillis() - begin));
    }
}
