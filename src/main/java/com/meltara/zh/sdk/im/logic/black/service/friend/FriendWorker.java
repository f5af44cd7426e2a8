package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * Static entry points for friend operations. Each builds a request whose own callbacks report the
 * outcome, so callers get results only through the passed callback.
 */
public class FriendWorker {
    /**
     * 刷新好友请求
     *
     * @param selfId   好友所属用户id
     * @param friendId 好友用户id
     */
    public static void refreshFriend(long selfId, long friendId, ResultCallback<ZHUser> callback) {
        RefreshFriendReq request = new RefreshFriendReq(selfId, friendId, callback);
        sendRequest(request);
    }

    /**
     * 新增好友请求
     *
     * @param selfId     请求用户id
     * @param toId       目标用户id
     * @param remark     用户备注
     * @param applyType  好友申请来源
     * @param resultCallback 回调函数
     */
    public static void addFriend(long selfId, long toId, String remark, int applyType, ResultCallback<Void> resultCallback) {
        AddFriendReq addFriendReq = new AddFriendReq(selfId, toId, applyType, remark, resultCallback);
        sendRequest(addFriendReq);
    }

    /**
     * 同意好友请求
     *
     * @param selfId     登录用户id
     * @param fromId     请求好友用户id
     * @param resultCallback 回调函数
     */
    public static void agreeFriend(long selfId, long fromId, ResultCallback<Void> resultCallback) {
        AgreeFriendReq agreeFriendReq = new AgreeFriendReq(selfId, fromId, resultCallback);
        sendRequest(agreeFriendReq);
    }

    /**
     * 删除好友请求
     *
     * @param selfId     自己
     * @param friendId   好友id
     * @param resultCallback 回调函数
     */
    public static void removeFriend(long selfId, long friendId, ResultCallback<Void> resultCallback) {
        RemoveFriendReq removeFriendReq = new RemoveFriendReq(selfId, friendId, resultCallback);
        sendRequest(removeFriendReq);
    }

    /**
     * 修改好友备注请求
     *
     * @param selfId       登录用户id
     * @param friendId     好友用户id
     * @param friendRemark 好友备注
     * @param resultCallback   回调函数
     */
    public static void updateRemark(long selfId, long friendId, String friendRemark, ResultCallback<Void> resultCallback) {
        UpdateRemarkReq updateRemarkReq = new UpdateRemarkReq(selfId, friendId, friendRemark, resultCallback);
        sendRequest(updateRemarkReq);
    }

    /**
     * 修改好友消息配置请求
     *
     * @param selfId   登录用户id
     * @param friendId 好友用户id
     * @param msgSet   消息设置
     * @param resultCallback 回调函数
     */
    public static void setDnd(long selfId, long friendId, int msgSet, ResultCallback<Void> resultCallback) {
        SetDndReq setDndReq = new SetDndReq(selfId, friendId, msgSet, resultCallback);
        sendRequest(setDndReq);
    }

    /**
     * 同步好友列表
     *
     * @param selfId 登录用户id
     * @param callback 同步回调
     */
    public static void syncFriendList(long selfId, ResultCallback<Void> callback) {
        GetFriendListReq getFriendListReq = new GetFriendListReq(selfId, callback);
        // This uses start() rather than sendRequest, because the list request pages itself and
        // keeps sending page brokers until the server reports the last page.
        getFriendListReq.start();
    }

    /**
     * A null broker is dropped without sending, and its callback is then never called.
     */
    private static void sendRequest(ZHBroker broker) {
        if (broker != null) {
            ZHClientBlack.service(SystemService.class).sendRequest(broker);
        }
    }
}
