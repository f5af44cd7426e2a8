/*
 * Lists friend-request sources with byte codes 1 to 4, read through value(); the enum has no
 * method to turn a code back into a constant.
 */
package com.meltara.zh.sdk.im.api.friend.model;

/**
 * 添加好友的来源，随申请发给服务器
 */
public enum ApplyFrom {
    SEARCH(1),     //搜索

    GROUP(2),      //群聊

    CARD(3),       //名片

    QR_CODE(4);    //二维码

    private final byte value;

    ApplyFrom(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }
}
