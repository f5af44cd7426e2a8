/*
 * Describes a business card message: card type and name, remark, the user shown on the card, the
 * chat it opens, and free-form extra content.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 业务名片消息
 */
public interface IBusinessCardPayload extends IMsgPayload {

    int getCardType();

    String getCardName();

    String getRemark();

    /**
     * @return 名片上展示的用户 id
     */
    long getDisplayUserId();

    /**
     * @return 点击后进入的会话 id
     */
    long getTargetChatId();

    String getDescription();

    String getExtraContent();
}
