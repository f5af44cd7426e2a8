package com.meltara.zh.sdk.im.api.message;

import android.os.Parcelable;

/**
 * 命令消息信息
 */
public interface ICmdMsg extends Parcelable {
    /**
     * 消息提交服务器的全局唯一时间戳&消息排序ID(毫秒级时间戳)
     *
     * @return
     */
    long getTargetId();       //目标ID为全局唯一时间戳,同一下一条消息的ID
    // 一样,排序时,ID是一致的

    /**
     * 命令信息消息id
     *
     * @return
     */
    String getStrMessageId();

    /**
     * 命令消息体内容
     *
     * @return
     */
    String getStrContent();

    /**
     * 获取服务器发送时间
     */
    long getmServerSendTime();

    /**
     * 获取序列号
     */
    long getmLocalSequence();

}
