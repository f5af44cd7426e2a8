package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.api.user.model.IUser;

import java.util.List;

/**
 * 群组管理
 */
public interface GroupManager {

    /**
     * 查询群信息
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void fetchGroupInfo(long groupId, ResultCallback<IGroup> callback);

    /**
     * 以用户id创建群
     *
     * @param groupName 群名称
     * @param memList   成员用户id列表
     * @param callback  回调
     */
    void createGroupWithUserId(String groupName, List<Long> memList, ResultCallback<CreateGroupResult> callback);

    /**
     * 以用户openId创建群
     *
     * @param groupName 群名称
     * @param memList   成员openId列表
     * @param callback  回调
     */
    void createGroupWithOpenId(String groupName, List<String> memList, ResultCallback<CreateGroupResult> callback);

    /**
     * 解散群
     *
     * @param groupId  群id
     * @param callback 回调，成功时返回群id
     */
    void dissolveGroup(long groupId, ResultCallback<Long> callback);

    /**
     * 分页查询我的群列表
     *
     * @param groupId   分页起始群id
     * @param groupType 群类型
     * @param count     每页数量，不超过100
     * @param callback  回调
     */
    void fetchGroupList(long groupId, int groupType, int count, ResultCallback<List<IGroup>> callback);

    /**
     * 从服务器刷新群列表
     *
     * @param groupType 群类型
     * @param callback  回调
     */
    void refreshGroupList(int groupType, ResultCallback<Integer> callback);

    /**
     * 分页查询群成员
     *
     * @param groupId  群id
     * @param size     每页数量
     * @param index    起始位置
     * @param callback 回调
     */
    void fetchGroupMembers(long groupId, int size, int index, ResultCallback<List<IUser>> callback);

    /**
     * 查询群成员
     *
     * @param groupId  群id
     * @param size     数量
     * @param callback 回调
     */
    void fetchGroupMembers(long groupId, int size, ResultCallback<List<IUser>> callback);

    /**
     * 查询群信息及全部成员
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void fetchGroupTotalInfo(long groupId, ResultCallback<GroupTotalResult> callback);

    /**
     * 从服务器刷新群信息及全部成员
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void refreshGroupTotalInfo(long groupId, ResultCallback<GroupTotalResult> callback);

    /**
     * 修改群名称
     *
     * @param groupId  群id
     * @param newName  新名称
     * @param callback 回调
     */
    void modifyName(long groupId, String newName, ResultCallback<Void> callback);

    /**
     * 设置群消息免打扰
     *
     * @param groupId  群id
     * @param dnd      是否免打扰
     * @param callback 回调
     */
    void setDND(long groupId, boolean dnd, ResultCallback<Void> callback);

    /**
     * 转让群主
     *
     * @param groupId    群id
     * @param newOwnerId 新群主id
     * @param callback   回调
     */
    void transferOwner(long groupId, long newOwnerId, ResultCallback<Void> callback);

    /**
     * 踢出群成员
     *
     * @param groupId  群id
     * @param memList  成员id列表
     * @param callback 回调，每个成员一个结果
     */
    void kickMembers(long groupId, List<Long> memList, ResultCallback<List<MemberOpResult>> callback);

    /**
     * 以用户id邀请成员
     *
     * @param groupId  群id
     * @param memList  用户id列表
     * @param callback 回调，每个成员一个结果
     */
    void inviteMembersWithUserIds(long groupId, List<Long> memList, ResultCallback<List<MemberOpResult>> callback);

    /**
     * 以openId邀请成员
     *
     * @param groupId  群id
     * @param memList  openId列表
     * @param callback 回调，每个成员一个结果
     */
    void inviteMembersWithOpenIds(long groupId, List<String> memList, ResultCallback<List<MemberOpResult>> callback);

    /**
     * 退出群
     *
     * @param groupId  群id
     * @param selfName 自己的名称
     * @param callback 回调
     */
    void quitGroup(long groupId, String selfName, ResultCallback<Void> callback);

    /**
     * 申请加入群
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void joinGroup(long groupId, ResultCallback<Void> callback);

    /**
     * 设置是否允许申请加入
     *
     * @param groupId  群id
     * @param isApply  是否允许
     * @param callback 回调
     */
    void setApply(long groupId, boolean isApply, ResultCallback<Void> callback);

    /**
     * 查询入群申请列表
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void fetchGroupApplyList(long groupId, ResultCallback<List<IGroupApply>> callback);

    /**
     * 审批入群申请
     *
     * @param groupId        群id
     * @param groupApplyList 申请列表
     * @param callback       回调
     */
    void checkApply(long groupId, List<IGroupApply> groupApplyList, ResultCallback<List<IGroupApply>> callback);

    /**
     * 发布群公告
     *
     * @param groupId  群id
     * @param content  公告内容
     * @param callback 回调
     */
    void publishAnnouncement(long groupId, String content, ResultCallback<Void> callback);

    /**
     * 获取群公告
     *
     * @param groupId  群id
     * @param userId   用户id
     * @param callback 回调
     */
    void getAnnouncement(long groupId, long userId, ResultCallback<IGroup> callback);

    /**
     * 监听群列表变化
     *
     * @return 观察者
     */
    Observation<List<GroupChangeResult>> observeGroupListChange();

    /**
     * 监听群信息更新
     *
     * @param groupId 群id
     * @return 观察者
     */
    Observation<IGroup> observeGroupInfoUpdate(long groupId);

    /**
     * 监听群成员变化
     *
     * @param groupId 群id
     * @return 观察者
     */
    Observation<List<MemberChangeResult>> observeGroupMembersUpdate(long groupId);
}
