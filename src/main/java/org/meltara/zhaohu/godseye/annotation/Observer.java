/*
 * Unlike the other annotations in this package, this one is kept at runtime, so
 * Class.getAnnotation returns it along with its value.
 */
package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记观察者类型，同包下的 _Prophet_value 为它的先知
 * 运行时读取 value 来查找先知，所以保留到运行期
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Observer {

    String value();

}
