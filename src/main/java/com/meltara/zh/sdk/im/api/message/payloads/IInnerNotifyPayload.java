/*
 * Declares an internal notification payload made of a content string and a NotifyTypeDef notify
 * type.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 内部通知消息
 */
public interface IInnerNotifyPayload extends IMsgPayload {

    String getContent();

    NotifyTypeDef getNotifyType();
}
