package com.meltara.zh.sdk.im.api.group.model;

/**
 * 群组申请实体
 * 对于当前申请者来说, 申请的时候,自己就是来源
 */
public interface IGroupApply {
    /**
     * 获取申请人
     *
     * @return
     */
    long getSourceId();

    /**
     * 申请人昵称
     *
     * @return
     */
    String getSourceName();

    /**
     * 申请人 openID
     *
     * @return
     */
    String getSourceOpenId();

    /**
     * 群id
     *
     * @return
     */
    long getGroupId();

    /**
     * 申请时间
     *
     * @return
     */
    long getTime();

    /**
     * 获取邀请人
     *
     * @return
     */
    long getInviteId();

    /**
     * 邀请人昵称
     *
     * @return
     */
    String getInviteName();
}
