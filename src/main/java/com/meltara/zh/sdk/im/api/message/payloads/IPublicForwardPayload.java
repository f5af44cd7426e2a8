/*
 * Declares a forwarded public account article: its title, url, description, account id and name,
 * article ids and type, and image attachment id. Two setSrc overloads fill it, either from an
 * article plus the account that owns it or by copying another forwarded payload.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

/**
 * 转发的公众号图文
 */
public interface IPublicForwardPayload extends IMsgPayload {

    String getTitle();

    String getUrl();

    String getDescription();

    long getPublicId();

    String getPublicName();

    String getImgTextId();

    int getImgTextType();

    String getPublicMsgId();

    /**
     * @return 图片附件 id
     */
    String getImageId();

    /**
     * 由公众号的一篇图文生成
     *
     * @param imageTextEntity 图文
     * @param iPublic         公众号
     */
    void setSrc(IImageTextEntity imageTextEntity, IPublic iPublic);

    /**
     * 复制另一条转发的内容
     *
     * @param imageTextEntity 转发消息内容
     */
    void setSrc(IPublicForwardPayload imageTextEntity);
}
