package com.meltara.zh.sdk.im.api.message.payloads;

/**
 * 账单通知中的一段文本
 */
public interface IBillEntity {

    String getText();

    /**
     * @return 文字颜色，如 #383838
     */
    String getColor();

    /**
     * @return 点击跳转的链接
     */
    String getUrl();

    /**
     * @return 点击时回传的数据
     */
    String getClickData();
}
