/*
 * A field-level marker linking one observed type to its table of action handles. It is not visible
 * through runtime reflection.
 */
package org.meltara.zhaohu.godseye.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记 _Prophet 中的 _Actor 字段：观察的类型及其行为处理
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface Actor {

    Class<?> type();

    /**
     * Each entry maps one action number to its handler.
     */
    ActionHandle[] handlers();

}
