/*
 * Read-only payload of a public-account notification message: title, source name, description, a
 * URL and a string-keyed content map.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.util.Map;

public interface IPublicNotifyPayload extends IMsgPayload {

    String getTitle();

    /**
     * 公众号的消息来源
     */
    String getName();

    String getDescription();


    String getUrl();

    Map<String, String> getContent();
}
