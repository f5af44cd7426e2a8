package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记返回被监控对象 Id 的方法，多个时组成 UnionId
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Identity {
}
