package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import java.util.List;

/**
 * 消息新增
 */

public interface MsgManagerExt {
    /**
     * 加载特定数目的历史消息
     *
     * @param targetId
     * @param beginTime
     * @param count
     * @param getLastTime
     * @return
     */
    void fetchMsgHistory(long targetId, long beginTime, int count, ResultCallback<Long> getLastTime);

    /**
     * 发送消息,只自定义消息使用
     *
     * @param msg 消息类型
     */
    void sendMsgOnly(IMessage msg, ResultCallback<Void> callback);

    /**
     * Verifying counterpart of sendMsgOnly, in the same way sendMsgWithVerify sits beside sendMsg
     * in MsgManager; it also reports only through the callback.
     */
    void sendMsgOnlyWithVerify(IMessage msg, ResultCallback<Void> callback);

    /**
     * 同步 保存消息 不发送
     *
     * @return
     */
    Result<Void> saveToLocal(IMessage msg);

    /**
     * 按顺序发送多条消息 本地已成功的消息不再发送
     */
    void sendMessageSyn(List<IMessage> msgList, ResultCallback<Void> callback);
}
