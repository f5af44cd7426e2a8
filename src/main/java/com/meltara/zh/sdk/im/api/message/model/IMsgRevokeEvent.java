package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

/**
 * 消息撤回事件
 */
public interface IMsgRevokeEvent extends Parcelable {

    /**
     * @return 会话 id
     */
    long getTargetId();

    /**
     * @return 撤回是否成功
     */
    boolean result();

    String getDescription();

    /**
     * @return 被撤回的消息 id
     */
    String getMsgId();
}
