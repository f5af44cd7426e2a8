package com.meltara.zh.sdk.im.api.message;

import android.os.Parcelable;

import java.util.List;

/**
 * 接收到离线命令消息后会通知此接口类
 */
public interface IOfflineCmdMsgReceiveEvent extends Parcelable {
    /**
     * 是否有下一页
     *
     * @return
     */
    boolean isHasNext();

    /**
     * 命令消息列表
     */
    List<ICmdMsg> getMsgList();
}
