/*
 * Welcome message payload carrying a single string content, with a getter and a setter.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface IWelcomePayload extends IMsgPayload {
    String getContent();

    void setContent(String content);
}
