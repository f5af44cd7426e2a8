/*
 * Web-link message payload with settable title, content, source and URL; setSrc has no matching
 * getter, while getImageId returns an image ID, and two flags mark cloud-video and vote messages.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

public interface IWebLinkPayload extends IMsgPayload {

    void setTitle(String title);

    String getTitle();

    void setContent(String content);

    void setFrom(String from);

    void setSrc(String src);

    String getContent();

    String getFrom();

    String getImageId();

    void setUrl(String url);

    String getUrl();

    /**
     * @return 是否是云视频消息
     */
    boolean isVideoChat();


    /**
     *@return 是否是投票消息
     */
    boolean isVoteAction();
}
