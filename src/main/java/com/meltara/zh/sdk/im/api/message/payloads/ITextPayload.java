/*
 * Text message payload with editable content and read-only alert settings: an MsgAlertType plus an
 * associated string value.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.constant.MsgAlertType;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface ITextPayload extends IMsgPayload {

    String getContent();

    void setContent(String content);

    MsgAlertType getMsgAlertType();

    String getMsgAlertValue();

}
