/*
 * Carries a PC online flag and last offline time as public fields.
 */
package com.meltara.zh.sdk.im.protocol.system.model;

public class PCResponse {
    /**
     * PC在线状态，true表示在线
     */
    public boolean isPcOnline = false;

    /**
     * 如果PC不在线，PC最后下线时间，否则为0
     */
    public long pcLastOnlineTime = 0;
}
