package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

/**
 * 消息内容，各类型见 PayloadTypeDef
 */
public interface IMsgPayload extends Parcelable {

    /**
     * @return 消息内容类型
     */
    int getType();
}
