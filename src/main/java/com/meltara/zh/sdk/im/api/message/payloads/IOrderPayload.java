/*
 * Declares an order payload: HTML content, url and summary, plus a web height that can be set.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 订单消息
 */
public interface IOrderPayload extends IMsgPayload {

    String getHtmlContent();

    String getUrl();

    String getSummary();

    int getWebHeight();

    void setWebHeight(int webHeight);
}
