/*
 * Marks a method so SpyAspect logs how long it runs; the mark is kept only in class files, for
 * weaving.
 */
package com.meltara.zh.sdk.baselib.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface SpyTime {

    int limit() default 0;

}
