/*
 * CLASS retention keeps this in class files, but runtime reflection cannot read it, so only tools
 * that read sources or bytecode see it.
 */
package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记影子中会产生行为事件的方法，value 为行为编号（从 1 开始，0 留给 _Shadow.ACTION_FINAL）
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Action {

    int value();

}
