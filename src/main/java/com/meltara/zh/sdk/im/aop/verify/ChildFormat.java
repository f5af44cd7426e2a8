/*
 * Immutable holder for a child message's pattern string, plus the key and KType that locate the
 * child; a key of -1 applies the pattern to every body.
 */
package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 子消息的模式串及其定位信息(key-type)
 */
public class ChildFormat {
    // 子消息定位key，-1表示对所有Body进行校验
    private final byte key;
    // 定位方式，第一层模式串为null
    private final KType type;
    // 含括号与定位信息的完整模式串
    private final String format;

    public ChildFormat(byte key, KType type, String format) {
        this.key = key;
        this.type = type;
        this.format = format;
    }

    public byte key() {
        return key;
    }

    public KType type() {
        return type;
    }

    public String format() {
        return format;
    }
}
