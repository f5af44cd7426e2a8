/*
 * Defines a singleton aspect that wraps each method annotated with ErrorCheck. checkErrorLog
 * copies the arguments. If the third argument is a Throwable whose text mentions OutOfMemoryError
 * or CursorWindowAllocationException, the second argument is replaced in the copy. The method then
 * proceeds with the copy, and any exception it throws is printed instead of passed to the caller.
 */
package com.meltara.zh.sdk.pub.aop;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.processes.AppPerform;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ZpubAspect {
    public static ZpubAspect instance;

    /**
     * instance is created in the static initializer; if creation failed, this throws with the
     * stored cause attached.
     */
    public static ZpubAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.pub.aop.ZpubAspect", initFailureCause);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    private static Throwable initFailureCause;

    static {
        try {
            instance = new ZpubAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    @Pointcut("execution(@com.meltara.zh.sdk.pub.aop.ErrorCheck * *..*(..))")
    public void invokeCheckError() {
    }

    @Around("invokeCheckError()")
    public void checkErrorLog(final ProceedingJoinPoint joinPoint) {
        //redefine input Param
        Object[] params = new Object[joinPoint.getArgs().length];
        System.arraycopy(joinPoint.getArgs(), 0, params, 0, joinPoint.getArgs().length);
        try {
            // If the method has fewer than three arguments, or the third is not a Throwable, the
            // exception is caught below and the call goes ahead with the unchanged copy.
            Throwable th = (Throwable) (joinPoint.getArgs()[2]);
            if (null != th) {
                String ex = th.toString();
                if (!TextUtils.isEmpty(ex)) {
                    if (ex.contains("OutOfMemoryError") || ex.contains("CursorWindowAllocationException")) {
                        // For example, a second argument of "db error" becomes "db error|"
                        // followed by the result of startCheck.
                        params[1] = joinPoint.getArgs()[1] + "|" + AppPerform.inst().startCheck();
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            joinPoint.proceed(params);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
