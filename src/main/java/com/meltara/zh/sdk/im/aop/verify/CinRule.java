/*
 * Pairs one message type's pattern string with the rules it names; both fields are public and can
 * be reassigned.
 */
package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 一种消息的校验规则：规则集合 + 模式串
 * <p>
 * 模式串以"["开始、以"]"结束，内为逗号分隔的"key-规则名"，key为十进制或0x十六进制，不填表示该类规则的通用规则；
 * 内嵌的"[(key-m|h|b)...]"为子消息的模式串，m/h/b分别按method、头类型、body下标定位子消息
 * </p>
 */
public class CinRule {
    public Rule[] rules;
    public String format;

    public CinRule(String format, Rule... rules) {
        this.format = format;
        this.rules = rules;
    }
}
