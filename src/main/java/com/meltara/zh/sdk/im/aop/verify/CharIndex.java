/*
 * Immutable record of one bracket character taken from a pattern string, together with its
 * position in that string.
 */
package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 模式串中的一个括号字符及其位置
 */
public class CharIndex {
    private final char value;
    private final int index;

    public CharIndex(char value, int index) {
        this.value = value;
        this.index = index;
    }

    public char value() {
        return value;
    }

    public int index() {
        return index;
    }
}
