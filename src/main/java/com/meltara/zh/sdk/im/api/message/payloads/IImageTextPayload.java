/*
 * Declares an image-text message as a list of articles plus one notify url.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.util.List;

/**
 * 图文消息
 */
public interface IImageTextPayload extends IMsgPayload {

    List<IImageTextEntity> getList();

    String getNotifyUrl();
}
