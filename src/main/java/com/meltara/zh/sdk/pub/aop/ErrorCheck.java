/*
 * Marks methods for ZpubAspect to wrap; CLASS retention keeps the mark in bytecode for weaving but
 * hides it from runtime reflection.
 */
package com.meltara.zh.sdk.pub.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ErrorCheck {
}
