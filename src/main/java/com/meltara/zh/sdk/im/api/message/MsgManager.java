package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.message.model.IExternalReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgActor;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.model.IMsgRevokeEvent;

import java.util.List;

/**
 * 消息管理, 消息收发
 */
public interface MsgManager {
    /**
     * 观察接收到的消息
     *
     * @param senderId 指定会话ID
     * @return
     */
    Observation<IMsgReceiveEvent> observeReceiveMsg(long senderId);


    /**
     * 观察接收到的撤回消息消息
     *
     * @return
     */
    Observation<IMsgRevokeEvent> observeMsgRevoke(long senderId);

    /**
     * 观察消息状态变化
     *
     * @return
     */
    Observation<IMessage> observeMsgUpdate(IMessage message);


    /**
     * 新建一条消息, 不带消息体, 可以设置消息免打扰等信息
     *
     * @param targetActor 会话对象
     * @param payloadType 消息类型
     */
    Result<IMessage> newMsg(IMsgActor targetActor, int payloadType);

    /**
     * 新建一条带消息体的消息
     *
     * @param targetActor 会话对象
     * @param payload
     */
    Result<IMessage> newMsg(IMsgActor targetActor, IMsgPayload payload);


    /**
     * 发送消息
     *
     * @param msg 消息
     */
    void sendMsg(IMessage msg, ResultCallback<Void> callback);

    /**
     * 发送消息(带校验)
     *
     * @param msg 消息
     */
    void sendMsgWithVerify(IMessage msg, ResultCallback<Void> callback);


    /**
     * 取消发送消息
     *
     * @param cancelMsg
     */
    void undoMsg(IMessage cancelMsg, ResultCallback<Void> callback);


    /**
     * 按条件查询消息
     *
     * @param param
     */
    Result<List<IMessage>> queryMessages(MsgQueryParam param);


    /**
     * Simplified counterpart of queryMessages. SimpleQueryParam carries only sender, target,
     * direction, count and anchor id, so there are no status, payload type or time range filters
     * here. Use queryMessages when those filters are needed.
     */
    Result<List<IMessage>> getMessages(SimpleQueryParam param);


    /**
     * 按条件查询消息检查是否有未读消息
     *
     * @param param
     */
    Result checkOverdueUnreadMsg(MsgQueryParam param);

    /**
     * 按ID获取消息
     *
     * @param id
     */
    Result<IMessage> getMsg(String id, long targetId);


    /**
     * 删除消息
     *
     * @param msg
     */
    Result<Void> deleteMsg(IMessage msg);


    /**
     * 修改消息状态为已读
     *
     * @param msg
     */
    Result<Void> readMsg(IMessage msg);

    /**
     * 上传已读
     *
     * @param targetId    目标会话id
     * @param unreadCount 未读数
     */
    void uploadUnread(long targetId, int unreadCount, ResultCallback<Void> callback);

    /**
     * 消息已读
     *
     * @param peerIds 会话id列表
     * @return
     */
    void uploadReadMsg(List<Long> peerIds, ResultCallback<List<Long>> callback);


    /**
     * Nothing is returned directly. The outcome arrives later through the callback as a String, so
     * callers must not expect data when this call returns.
     */
    void getExternalMessages(ResultCallback<String> callback);

    /**
     * 观测推送的外面消息 如果需要在同一个款内处理多种url样式需要平台支持 走服务器接口
     *
     * @return
     */
    Observation<IExternalReceiveEvent> observeExternalReceiveMsg();

    /**
     * 更新自定义payLoad 高度
     *
     * @param msg
     * @param height
     */
    Result<Void> setCustomHeight(IMessage msg, long height);


    /**
     * 新建一条payload
     */
    <T extends IMsgPayload> Result<T> newPayload(int payloadType);

    /**
     * 更新具有临时展现级别的音频 播放为已播放
     */
    Result<Void> setVoiceListen(String msgId, long targetId);

}
