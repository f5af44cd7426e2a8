package com.meltara.zh.sdk.im.api.friend;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;

import java.util.List;

/**
 * 好友管理
 */
public interface FriendManager {

    /**
     * 请求好友申请列表
     *
     * @param param 查询参数
     * @param index 起始位置 >=0
     * @param size  分页大小 >0
     * @return 好友申请列表
     */
    Result<List<IFriendApply>> queryFriendApplyList(FriendQueryParam param, int index, int size);

    /**
     * 请求好友申请的条数
     *
     * @param param 查询参数
     * @return 条数
     */
    Result<Integer> queryFriendApplyCount(FriendQueryParam param);

    /**
     * 删除好友申请
     *
     * @param targetId 目标Id
     * @return 结果
     */
    Result<Void> deleteFriendApply(long targetId);

    /**
     * 根据关系型获取好友列表
     *
     * @param relations 符合的关系可以多个
     * @param index     起始位置 >=0
     * @param size      分页长度 >0
     * @return 好友列表
     */
    Result<List<IUser>> queryFriendList(UserRelation[] relations, int index, int size);

    /**
     * 获取本地缓存中的好友信息
     *
     * @param targetId 目标Id
     * @return 好友信息
     */
    Result<IUser> fetchFriendInfo(long targetId);

    /**
     * 请求服务器最新的好友信息
     *
     * @param targetId 目标Id
     * @param callback 结果回调
     */
    void refreshFriendInfo(long targetId, ResultCallback<IUser> callback);

    /**
     * 请求添加对方为好友
     *
     * @param targetId 目标Id
     * @param msg      备注消息
     * @param from     添加来源
     * @param callback 结果回调
     */
    void addFriend(long targetId, String msg, ApplyFrom from, ResultCallback<Void> callback);

    /**
     * 请求服务器刷新好友列表
     *
     * @param callback 结果回调
     */
    void syncFriendListFromServer(ResultCallback<Void> callback);

    /**
     * 将所有的好友申请设为已读
     *
     * @return 结果
     */
    Result<Void> readAllFriendApply();

    /**
     * 同意好友申请
     *
     * @param targetId 对方ID
     * @param callback 结果回调
     */
    void agreeFriendApply(long targetId, ResultCallback<Void> callback);

    /**
     * 删除好友
     *
     * @param targetId 对方ID
     * @param callback 结果回调
     */
    void removeFriend(long targetId, ResultCallback<Void> callback);

    /**
     * 更新好友备注
     *
     * @param targetId 对方Id
     * @param remark   备注
     * @param callback 结果回调
     */
    void updateRemark(long targetId, String remark, ResultCallback<Void> callback);

    /**
     * 设置用户的免打扰
     *
     * @param targetId 对方Id
     * @param isDnd    是否免打扰
     * @param callback 结果回调
     */
    void setDnd(long targetId, boolean isDnd, ResultCallback<Void> callback);

    /**
     * 监听好友申请
     *
     * @param targetId 对方好友Id，<=0 时监听全部
     * @return 好友申请事件
     */
    Observation<IFriendApplyEvent> observeFriendApply(long targetId);
}
