package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 单条校验规则，由模式串中的"key-规则名"引用
 * <p>
 * 校验顺序：必填、非空、枚举范围、数字种类、字符串格式、正则；未设置的项不校验
 * </p>
 */
public class Rule {
    // 规则名，同一CinRule内唯一，不可含"-"和","
    private final String name;
    // 规则作用的位置
    private final KType keyType;
    // 必填
    private boolean must;
    // 字符串非空
    private boolean notEmpty;
    // 正则(整串匹配)，需指明值类型
    private String regex;
    // 字符串格式
    private StrType strType = StrType.NO_USE;
    // 值类型，null表示按各项校验所需的类型取值
    private VType valType;

    public Rule(String name, KType keyType) {
        this.name = name;
        this.keyType = keyType;
    }

    Rule must() {
        this.must = true;
        return this;
    }

    Rule notEmptyStr() {
        this.notEmpty = true;
        this.valType = VType.STRING;
        return this;
    }

    Rule str(StrType strType) {
        this.strType = strType;
        this.valType = VType.STRING;
        return this;
    }

    Rule int64Regex(String regex) {
        this.regex = regex;
        this.valType = VType.INT64;
        return this;
    }

    public String name() {
        return name;
    }

    public KType keyType() {
        return keyType;
    }

    /**
     * Expected body count for a default BODY rule; 0 means the bodies are checked one by one.
     * No table here sets it.
     */
    public int size() {
        return 0;
    }

    public boolean isMust() {
        return must;
    }

    public boolean notEmpty() {
        return notEmpty;
    }

    /**
     * Allowed values; null means any. No table here restricts a value to a list.
     */
    public int[] in() {
        return null;
    }

    /**
     * Allowed kinds of number; null means any. No table here restricts the kind.
     */
    public NumType[] numType() {
        return null;
    }

    public StrType strType() {
        return strType;
    }

    public VType valType() {
        return valType;
    }

    public String regex() {
        return regex;
    }
}
