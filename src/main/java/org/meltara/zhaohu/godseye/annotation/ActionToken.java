/*
 * A single method may list several action names. With CLASS retention, runtime reflection cannot
 * see these marks.
 */
package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记观察者中的处理方法，action 为处理的行为名，"*" 表示事件本身
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ActionToken {

    String[] action();

}
