/*
 * Deployment environments, each carrying a code from 1 to 7 that value() returns narrowed to a
 * byte. typeOfValue maps a code back to its constant.
 */
package com.meltara.zh.sdk.baselib.api;

import java.io.Serializable;

public enum ZHEnvironment implements Serializable {

    DEV(1), // 内部测试
    ST(2), // 环境一
    UAT(3), // 环境二
    GREY(4), // 预发布环境
    PRD(5), // 生产环境
    DMZ_ST(6), // DMZ 环境一
    DMZ_UAT(7); // DMZ 环境二

    public byte value() {
        return value;
    }

    private final byte value;

    ZHEnvironment(int v) {
        value = (byte) v;
    }

    public static ZHEnvironment typeOfValue(int value) {
        switch (value) {
            case 1:
                return DEV;
            case 2:
                return ST;
            case 3:
                return UAT;
            case 4:
                return GREY;
            case 5:
                return PRD;
            case 6:
                return DMZ_ST;
            case 7:
                return DMZ_UAT;
            // Any code outside 1 to 7, including 0 or negative numbers, gives ST instead of
            // failing.
            default:
                return ST;
        }
    }
}
