package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

/**
 * 透传消息接收事件
 */
public interface IExternalReceiveEvent extends Parcelable {

    /**
     * @return 消息列表的 JSON 数组，没有消息时为 ""
     */
    String getExternal();

    boolean isOffLine();
}
