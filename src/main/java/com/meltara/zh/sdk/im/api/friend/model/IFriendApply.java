/*
 * Describes one parcelable friend request: the other user, direction, status, read flag, note
 * text, and creation and update times.
 */
package com.meltara.zh.sdk.im.api.friend.model;

import android.os.Parcelable;

/**
 * 一条好友申请
 */
public interface IFriendApply extends Parcelable {

    /**
     * @return 对方ID
     */
    long targetId();

    ApplyDirection direction();

    ApplyStatus applyStatus();

    boolean isRead();

    /**
     * @return 申请附言
     */
    String summary();

    long createTime();

    long updateTime();
}
