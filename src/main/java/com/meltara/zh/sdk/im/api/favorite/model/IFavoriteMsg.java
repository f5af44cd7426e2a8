package com.meltara.zh.sdk.im.api.favorite.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMessage;

/**
 * 一条收藏
 */
public interface IFavoriteMsg extends Parcelable {

    /**
     * @return 收藏 id
     */
    String getId();

    /**
     * @return 与服务器的同步状态
     */
    long getSyncStatus();

    /**
     * @return 收藏的消息
     */
    IMessage getMsg();

    /**
     * @return 收藏时间
     */
    long getDateTime();

    /**
     * @return 收藏内容的字节数，不计大小的消息类型为 0
     */
    int getSize();
}
