package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

/**
 * 命令消息
 */
public interface CmdMsgManager {
    /**
     * 观测接收到的命令消息
     *
     * @return
     */
    Observation<ICmdMsg> observeReceiveCommandMsg();

    /**
     * 发送静默的命令消息
     *
     * @param cmdMsg
     * @param callback
     */
    void sendCommandMsg(IMessage cmdMsg, ResultCallback<Void> callback);


    /**
     * 创建命令消息 静默
     *
     * @param content
     * @return
     */
    ICmdMsg createCmdMsg(String content);


    /**
     * 本地插入一条通知消息, 当前实现为离线消息, 消息id根据msgId区分,如果已经存在该消息， 则消息不再插入
     *
     * @param msg
     */
    Result<Integer> insertCallHistoryMsg(IMessage msg);

    /**
     * 观察接受的离线消息通知
     *
     * @return
     */
    Observation<IOfflineCmdMsgReceiveEvent> observeOfflineCommandMsg();
}
