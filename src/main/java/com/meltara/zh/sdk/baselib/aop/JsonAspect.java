/*
 * Wraps reads of public fields and runs of get methods in classes marked @GetCheck, except members
 * marked @IgnoreCheck, so that they never hand back null where a default can be built. The around
 * advice reads the field type or return type from the join point signature and runs the original
 * read. It then replaces a null result or any thrown Throwable with a value that defaultValue
 * builds from that type. One instance is built in the static initializer, and aspectOf hands it
 * out.
 */
package com.meltara.zh.sdk.baselib.aop;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.FieldSignature;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class JsonAspect {

    private static final String TAG = JsonAspect.class.getSimpleName();

    public static JsonAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static JsonAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.baselib.aop.JsonAspect", initFailureCause);
        }
        return instance;
    }

    /**
     * Holds whatever the constructor threw, so the NoAspectBoundException raised by aspectOf can
     * carry it as its cause.
     */
    private static Throwable initFailureCause;

    static {
        try {
            instance = new JsonAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }


    @Pointcut("execution(* (@com.meltara.zh.sdk.baselib.aop.GetCheck *).get*(..))")
    public void getMethod() {
    }

    @Pointcut("execution(@com.meltara.zh.sdk.baselib.aop.IgnoreCheck * *..get*(..))")
    public void getMethodIgnore() {
    }

    @Pointcut("execution(* (@com.meltara.zh.sdk.baselib.aop.GetCheck *).set*(..))")
    public void setMethod() {
    }

    @Pointcut("get(public * (@com.meltara.zh.sdk.baselib.aop.GetCheck *).*)")
    public void getValue() {
    }

    @Pointcut("get(@com.meltara.zh.sdk.baselib.aop.IgnoreCheck * *.*)")
    public void getValueIgnore() {
    }

    @Pointcut("get(@GetField * *.*)")//@GetField表示只对带有GetField注解类型的字段进行拦截，这个注解是自己定义的
    public void getValue2() {
    }

    @Pointcut("call(@com.meltara.zh.sdk.baselib.aop.GetField * *..*(..))")
    public void getValue1() {
    }

    @Around("(getValue() && !getValueIgnore() || getMethod() && !getMethodIgnore())")
    public Object aroundGetValue(ProceedingJoinPoint point) {
        boolean isIgnore = false;
        Class valueType = null;
        Object value = null;
        String signName = null;

        // A failure while reading the signature is only printed; valueType then stays null, so
        // defaultValue returns null, and the advice still goes on to proceed.
        try {

            // Field reads come with a FieldSignature; every other join point matched here is a
            // method execution, so the cast below takes it as a MethodSignature.
            if (point.getSignature() instanceof FieldSignature) {
                FieldSignature fieldSignature = (FieldSignature) point.getSignature();
                valueType = fieldSignature.getFieldType();
                signName = fieldSignature.getName() + ", " + valueType.getSimpleName();
                Field field = fieldSignature.getField();
                IgnoreCheck ignoreCheck = field.getAnnotation(IgnoreCheck.class);
                isIgnore = ignoreCheck != null;
            } else {
                MethodSignature methodSignature = (MethodSignature) point.getSignature();
                valueType = methodSignature.getReturnType();
                signName = methodSignature.getName() + ", " + valueType.getSimpleName();
                Method method = methodSignature.getMethod();
                IgnoreCheck ignoreCheck = method.getAnnotation(IgnoreCheck.class);
                isIgnore = ignoreCheck != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A Throwable from the original read is swallowed and not rethrown. Unless the member is
        // ignored, the caller gets the type default instead. For an ignored member, value stays
        // null, because proceed never returned.
        try {
            value = point.proceed();
            if (!isIgnore && value == null) {
                value = defaultValue(valueType);
            }
        } catch (Throwable e) {
            if (!isIgnore) {
                value = defaultValue(valueType);
            }
        }

        // Null gets here for ignored members, for void or interface types, and for types that
        // defaultValue could not build.
        if (value == null) {
            Log.i(TAG, signName + ", return null");
        }

        return value;
    }

    /**
     * Picks the value returned in place of null. The order of the branches matters because
     * isAssignableFrom also matches subtypes: any List type gets a new ArrayList. A null type
     * gives null.
     */
    private Object defaultValue(final Class<?> valueType) {
        if (valueType != null) {
            if (void.class.isAssignableFrom(valueType) || Void.class.isAssignableFrom(valueType)) {
                return null;
            } else if (int.class.isAssignableFrom(valueType) || Integer.class.isAssignableFrom(valueType)) {
                return 0;
            } else if (long.class.isAssignableFrom(valueType) || Long.class.isAssignableFrom(valueType)) {
                return 0L;
            } else if (String.class.isAssignableFrom(valueType)) {
                return "";
            } else if (boolean.class.isAssignableFrom(valueType) || Boolean.class.isAssignableFrom(valueType)) {
                return false;
            } else if (List.class.isAssignableFrom(valueType)) {
                return new ArrayList<>();
            } else if (double.class == valueType) {
                return 0d;
            } else if (float.class == valueType) {
                return 0f;
            } else if (short.class == valueType) {
                return (short) 0;
            } else if (byte.class == valueType) {
                return (byte) 0;
            } else if (char.class == valueType) {
                return (char) 0;
            } else if (valueType.isInterface()) {
                return null;
            } else {
                // Needs an accessible no-argument constructor. For abstract classes or missing
                // constructors the error is printed and the method returns null. Exceptions thrown
                // by the constructor itself are not caught here.
                try {
                    return valueType.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
