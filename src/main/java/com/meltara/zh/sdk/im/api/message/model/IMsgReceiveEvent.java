/*
 * Carries a batch of received messages, flagged separately as offline or history delivery.
 */
package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

import java.util.List;

/**
 * 消息接收事件
 */
public interface IMsgReceiveEvent extends Parcelable {

    List<IMessage> getMsgList();

    /**
     * @return 是否离线消息
     */
    boolean isOffline();

    /**
     * @return 是否历史消息
     */
    boolean isHistory();
}
