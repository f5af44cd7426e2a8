/*
 * Runtime-retained method annotation carrying a RuleType, so code that inspects methods at runtime
 * can read which validation rule applies.
 */
package com.meltara.zh.sdk.im.aop;

import com.meltara.zh.sdk.im.aop.verify.RuleType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 按规则类型进行校验的方法注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CinCheck{
    RuleType type();
}
