/*
 * Declares an external notification payload whose content string can be read and replaced.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 外部通知消息
 */
public interface IOuterNotifyPayload extends IMsgPayload {

    String getContent();

    void setContent(String content);
}
