package com.meltara.zh.sdk.im.api.group;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IGroupNotifyEvent;

import java.util.List;

/**
 * 群组管理扩展
 */
public interface GroupManagerExt {

    /**
     * 带头像创建群
     *
     * @param groupName    群名称
     * @param portraitID   头像文件id
     * @param portraitSize 头像大小
     * @param memList      成员openId列表
     * @param callback     回调
     */
    void createGroupWithOpenId(String groupName, String portraitID, long portraitSize, List<String> memList, ResultCallback<CreateGroupResult> callback);

    /**
     * 修改群头像
     *
     * @param portraitID   头像文件id
     * @param portraitSize 头像大小
     * @param groupId      群id
     * @param callback     回调
     */
    void updateGroupPortrait(String portraitID, long portraitSize, long groupId, ResultCallback<Void> callback);

    /**
     * 从服务器查询群信息
     *
     * @param groupId  群id
     * @param callback 回调
     */
    void refreshGroupInfo(long groupId, ResultCallback<IQRGroup> callback);

    /**
     * 某类型群的数目
     *
     * @param groupType 群类型
     * @return 数目
     */
    Result<Integer> getGroupSize(int groupType);

    /**
     * 成员是否在群中
     *
     * @param memberId 成员id
     * @param groupId  群id
     * @return 是否在群中
     */
    Result<Boolean> isMemberInGroup(long memberId, long groupId);

    /**
     * 监听群通知
     *
     * @param groupId    群id
     * @param notifyType 通知类型
     * @return 观察者
     */
    Observation<IGroupNotifyEvent> observeGroupNotifyUpdate(long groupId, NotifyTypeDef notifyType);
}
