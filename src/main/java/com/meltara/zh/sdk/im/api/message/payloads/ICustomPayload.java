/*
 * Describes a mutable custom message: the sub type picks its use, for example 6 for a receipt
 * whose JSON content fits ReceiptContent, while content, tag, summary, extra info and addition are
 * strings, and only the web height has no setter.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

/**
 * 自定义消息，按子类型区分用途
 */
public interface ICustomPayload extends IMsgPayload {

    String getContent();

    void setContent(String content);

    int getSubType();

    void setSubType(int subType);

    int getDisplayType();

    void setDisplayType(int displayType);

    /**
     * @return 网页展示高度
     */
    long getWebHeight();

    String getTag();

    void setTag(String tag);

    String getSummary();

    void setSummary(String summary);

    String getExtraInfo();

    void setExtraInfo(String extraInfo);

    String getAddition();

    void setAddition(String addition);
}
