/*
 * Builds a map from each RuleType to a CinRule once, at class load, and answers lookups from it.
 * Each CinRule pairs a pattern string with the Rule objects whose names it uses. Several types
 * share one pattern, and put still gives each type its own CinRule. The Rule objects inside are
 * static and shared, though, so a change to one affects every type that uses it.
 */
package com.meltara.zh.sdk.im.aop.verify;

import java.util.EnumMap;
import java.util.Map;

/**
 * @Description 各消息类型的校验规则表
 * <p>
 * 规则只覆盖各Detail解析时必须存在的内容：解析方法不判空直接读取的body/子消息，以及会被当作JSON或数字解析的内容。
 * 解析方法自带缺省值或判空的头和body不做要求，解析方法自己抛出CinException的校验也不重复。
 * </p>
 */
public class RuleFactory {
    // body必填(按下标)
    private static final Rule BODY_MUST = new Rule("bodyMust", KType.BODY).must();
    // body可缺省(按下标)，用于只要求子消息能解析、不要求其内容的模式串
    private static final Rule BODY = new Rule("body", KType.BODY);
    // 账单JSON：body必填、非空且为JSON对象，BillPayload按JSON解析
    private static final Rule BILL_JSON = new Rule("billJson", KType.BODY).must().notEmptyStr().str(StrType.JSON);
    // 图文类型头：存在时必须为1，与ImageTextDetail自身的判断一致
    private static final Rule IMG_TEXT_TYPE = new Rule("imgTextType", KType.HEADER).int64Regex("1");

    private static final Map<RuleType, CinRule> RULES = new EnumMap<>(RuleType.class);

    static {
        // 内容直接取body 0
        put("[0-bodyMust]", BODY_MUST, RuleType.TEXT, RuleType.WELCOME, RuleType.SIGNAL, RuleType.AT_TEXT);
        // 内容全部来自body中的子消息，至少要有一个body
        put("[0-bodyMust]", BODY_MUST, RuleType.IMAGE, RuleType.VOICE);
        // body 0 解析为子消息后不判空直接读取，子消息本身不再要求
        put("[0-bodyMust[(0-b)0-body]]", BODY_MUST, BODY, RuleType.CARD, RuleType.FORWARD, RuleType.PAYMENT,
                RuleType.RED_PACKET, RuleType.FILE_LINK_IMG_TXT, RuleType.FILE_LINK_OUT);
        // body 0 的子消息还要有自己的body 0
        put("[0-bodyMust[(0-b)0-bodyMust]]", BODY_MUST, RuleType.BUSINESS_CARD);
        put("[0-billJson]", BILL_JSON, RuleType.BILL_NOTIFY);
        // Header 22 is read as an int64, and when present it must match the regex "1" as a whole
        // string.
        put("[22-imgTextType]", IMG_TEXT_TYPE, RuleType.IMG_TEXT);
        // 解析时头与body均有缺省或判空，无必填项；自定义消息的内容由CheckUtil校验
        put("[0-body]", BODY, RuleType.CUSTOM, RuleType.ORDER, RuleType.PUBLIC_NOTIFY, RuleType.MERGE_FORWARD);
    }

    /**
     * Putting the same type again replaces its earlier rule set, so the last put wins.
     */
    private static void put(String format, Rule rule, RuleType... types) {
        for (RuleType type : types) {
            RULES.put(type, new CinRule(format, rule));
        }
    }

    private static void put(String format, Rule rule1, Rule rule2, RuleType... types) {
        for (RuleType type : types) {
            RULES.put(type, new CinRule(format, rule1, rule2));
        }
    }

    /**
     * Returns the rule set of a type, or null for a type without one.
     */
    public static CinRule getCinRule(RuleType type) {
        // The static block gives every current RuleType value a rule set, so with these tables
        // null comes back only for a null type.
        return type == null ? null : RULES.get(type);
    }
}
