/*
 * Inherits all behaviour from TextDetail, overriding only the reported type, 50.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

public class SysNotifyDetail extends TextDetail {

    @Override
    public int getType() {
        return 50;
    }
}
