/*
 * Declares a public account card payload holding an account id and name, both of which can be set.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 公众号名片消息
 */
public interface IPublicCardPayload extends IMsgPayload {

    long getPublicId();

    void setPublicId(long publicId);

    String getPublicName();

    void setPublicName(String publicName);
}
