/*
 * Declares one Parcelable article of an image-text message: title, url, description, a long
 * date-time, model and type ints, several ids, and a community title and icon url.
 */
package com.meltara.zh.sdk.im.api.message.payloads;

import android.os.Parcelable;

/**
 * 图文消息中的一篇图文
 */
public interface IImageTextEntity extends Parcelable {

    String getTitle();

    String getUrl();

    String getDescription();

    long getDateTime();

    int getModel();

    /**
     * @return 图文消息标识符id
     */
    String getImgTextId();

    int getImgTextType();

    String getPublicMsgId();

    /**
     * @return 图片附件 id
     */
    String getImageId();

    String getCommunityTitle();

    String getCommunityIconUrl();

    String getPushImgId();
}
