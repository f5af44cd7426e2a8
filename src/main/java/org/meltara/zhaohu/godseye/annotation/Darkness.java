package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记不产生行为事件的方法，影子只把调用转给被监控对象
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Darkness {
}
