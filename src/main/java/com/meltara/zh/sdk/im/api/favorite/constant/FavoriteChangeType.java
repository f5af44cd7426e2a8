/*
 * Enumerates the two kinds of favorite-list change, each with a byte code, and typeOfValue turns a
 * code back into a constant.
 */
package com.meltara.zh.sdk.im.api.favorite.constant;

/**
 * 收藏变更类型
 */
public enum FavoriteChangeType {
    ADD(0),     //添加

    DELETE(1);  //删除

    private final byte value;

    private FavoriteChangeType(int value) {
        // The int is narrowed to byte, and both codes 0 and 1 fit unchanged.
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Any value other than 1 maps to ADD.
     */
    public static FavoriteChangeType typeOfValue(int value) {
        switch (value) {
            case 1:
                return DELETE;
            default:
                return ADD;
        }
    }
}
