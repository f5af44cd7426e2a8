package com.meltara.zh.sdk.frame.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description SDK的Manager
 */
@Retention(value = RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ZHManager {
}
