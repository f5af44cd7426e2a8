/*
 * Declares a payment payload with getters only for its pay id, content and notification text.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 支付消息
 */
public interface IPaymentPayload extends IMsgPayload {

    String getPayId();

    String getContent();

    /**
     * @return 通知栏展示的文字
     */
    String getNotification();
}
