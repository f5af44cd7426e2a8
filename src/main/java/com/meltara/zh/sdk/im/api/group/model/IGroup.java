package com.meltara.zh.sdk.im.api.group.model;

import com.meltara.zh.sdk.im.api.message.model.IMsgActor;

/**
 * 群组
 */
public interface IGroup extends IMsgActor {
    /**
     * 群类型未知
     */
    int TYPE_UNKNOWN = 0;
    /**
     * 公司普通群
     */
    int TYPE_NORMAL = 1;
    /**
     * 客户群
     */
    int TYPE_CUSTOMER = 2;
    /**
     * 资源堂
     */
    int TYPE_ZYT = 3;
    /**
     * 企客群
     */
    int TYPE_COMPANY_CUSTOMER = 4;
    /**
     * 微金融群
     */
    int TYPE_MICRO = 5;


    /**
     * 群消息接收：接收消息并提醒
     */
    int GROUP_MSG_RECEIVE_AND_ALARM = 1;
    /**
     * 群消息接收：接收消息不提醒
     */
    int GROUP_MSG_RECEIVE_SCLIENCE = 2;
    /**
     * 群消息接收：不接收消息
     */
    int GROUP_MSG_NOT_RECEIVE = 3;

    /**
     * 得到群类型
     *
     * @return
     */
    int getGroupType();

    /**
     * 群名称
     *
     * @return
     */
    String getAliasName();

    /**
     * 群主 ID
     *
     * @return
     */
    long getOwnerId();

    /**
     * 群成员数量
     *
     * @return
     */
    int getMemberCount();

    /**
     * 群成员最大数量
     *
     * @return
     */
    int getMaxMemberCount();


    /**
     * 群公告
     *
     * @return
     */
    String getAnnouncement();

    /**
     * 群消息免打扰
     *
     * @return
     */
    boolean isDND();


    /**
     * 是否允许群组申请加入
     *
     * @return
     */
    boolean isGroupApplyOpen();
}
