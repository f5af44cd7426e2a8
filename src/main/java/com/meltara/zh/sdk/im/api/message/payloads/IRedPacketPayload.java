package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * The s-prefixed constants are the values getReceiveStatus returns; compare against them rather
 * than the literals 0 to 3.
 */
public interface IRedPacketPayload extends IMsgPayload {
    /** 红包未领取  */
    int sUnclaimed = 0;
    /** 红包已领取  */
    int sReceived = 1;
    /** 全部领取完毕  */
    int sFinishReceiving = 2;
    /** 已过期  */
    int sExpired = 3;

    /**
     * 获取通知文案
     */
    String getNotification();


    /**
     * @return true 展示通知弹窗
     */
    boolean isShowNotification();


    /**
     * 用于从服务端获取红包详情的 key
     */
    String getKey();

    String getName();

    /**
     * 红包类型
     */
    int getRedPacketType();

    /**
     *
     * @return 0 红包未领取
     * 1 红包已领取
     * 2 全部领取完毕
     * 3 已过期
     */
    int getReceiveStatus();


    String getJumpUrl();

    String getUrl();
}
