/*
 * An empty @Target allows this on no declaration at all, so it can only appear as a nested value.
 * CLASS retention keeps it out of runtime reflection.
 */
package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.meltara.zhaohu.godseye.WatchMode;

/**
 * 描述 Actor 中的一个行为处理：行为编号、处理方法名、执行线程与参数类型
 * 只作为 Actor.handlers 的元素使用
 */
@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface ActionHandle {

    int actionId();

    String handleName();

    WatchMode mode();

    Class<?>[] paramTypes();

}
