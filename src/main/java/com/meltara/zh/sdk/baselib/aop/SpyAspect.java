/*
 * Times each run of a method marked @SpyTime and logs the elapsed milliseconds, together with the
 * simple name of the declaring class, under the SpyTime tag. The advice object is built once in
 * the static initializer and reached through aspectOf, which throws if that construction failed.
 */
package com.meltara.zh.sdk.baselib.aop;

import android.util.Log;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class SpyAspect {

    private static final String TAG = "SpyAspect";

    public static SpyAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static SpyAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.baselib.aop.SpyAspect", initFailureCause);
        }
        return instance;
    }

    private static Throwable initFailureCause;

    static {
        try {
            instance = new SpyAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }


    @Pointcut("execution(@com.meltara.zh.sdk.baselib.aop.SpyTime * *..*(..))")
    public void callMethod() {
    }


    @Around("callMethod()")
    public Object aroundCallMethod(ProceedingJoinPoint joinPoint) throws Throwable {

        String className = joinPoint.getSignature().getDeclaringTypeName();
        // Keeps the last dot-separated segment of the declaring type name; for example, com.a.Foo
        // gives Foo.
        String[] pathSplit = className.split("\\.");
        String simpleClassName = pathSplit[pathSplit.length - 1];

        long time = System.currentTimeMillis();
        // If the method throws, the exception propagates and no time is logged.
        Object object = joinPoint.proceed();
        Log.i("SpyTime", "method(" + simpleClassName + "." + joinPoint.getSignature().getName() + ")" + "cost：" + (System.currentTimeMillis() - time) + " ms");

        return object;
    }

}
