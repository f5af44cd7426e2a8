package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可被监控的类型，同包下的 _Angel_类名 为它的神使
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Observable {
}
