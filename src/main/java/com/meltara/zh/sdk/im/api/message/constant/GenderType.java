/*
 * Enum of gender codes, MALE 2, FEMALE 1 and UNKNOWN -1, held as int rather than byte unlike the
 * sibling enums.
 */
package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 性别类型
 */
public enum GenderType {
    MALE(2),           //男
    FEMALE(1),         //女
    UNKNOWN(-1);       //未知

    private final int value;

    /**
     * Switch labels must be compile-time constants, so these copies of the constructor codes exist
     * for typeOfValue; keep them in step with the enum arguments.
     */
    private static final int TYPE_MALE = 2;
    private static final int TYPE_FEMALE = 1;
    private static final int TYPE_UNKNOWN = -1;

    private GenderType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * 1 and 2 map directly; all else, including 0, returns UNKNOWN.
     */
    public static GenderType typeOfValue(int value) {
        switch (value) {
            case TYPE_FEMALE: {
                return FEMALE;
            }
            case TYPE_MALE: {
                return MALE;
            }
            default: {
                return UNKNOWN;
            }
        }
    }
}
