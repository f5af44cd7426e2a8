/*
 * Identifies a parcelable message party by id, actor type and display name.
 */
package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;

/**
 * 消息的收发方：用户、群或公众号
 */
public interface IMsgActor extends Parcelable {

    long getId();

    MsgActorType getType();

    String getName();
}
