/*
 * Signal message payload holding string content, plus setters for a VoIP-push flag and push text
 * paired with an auto-answer flag.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface ISignalPayload extends IMsgPayload {

    String getContent();

    void setContent(String content);

    void setVoipPush(boolean isVoipPush);

    void setPushContent(boolean isAutoAnswer, String pushContent);
}
