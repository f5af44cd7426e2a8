/*
 * Marks a class so JsonAspect wraps reads of its public fields and its get methods.
 */
package com.meltara.zh.sdk.baselib.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface GetCheck {
}
