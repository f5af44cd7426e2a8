/*
 * Models one parcelable chat message: id, direction, target and sender with their actor types,
 * time, two alert flags, payload and status, plus deep cloning.
 */
package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;

/**
 * 消息
 */
public interface IMessage extends Parcelable {

    String getId();

    /**
     * @return 发出或收到
     */
    MsgDirection getDirection();

    /**
     * @return 会话对方 id：单聊为对方用户，群聊为群
     */
    long getTargetId();

    /**
     * Actor type telling how to read the id from getTargetId.
     */
    MsgActorType getTargetType();

    long getSenderId();

    /**
     * Sender's actor type, read together with getSenderId.
     */
    MsgActorType getSenderType();

    long getTime();

    /**
     * @return 是否在应用内提醒
     */
    boolean isAppNotify();

    /**
     * @return 是否发系统通知
     */
    boolean isSystemNotify();

    /**
     * Payload content, whose getType code tells its kind.
     */
    IMsgPayload getPayload();

    MsgStatus getStatus();

    /**
     * @return 深拷贝的消息
     */
    IMessage deepClone();
}
