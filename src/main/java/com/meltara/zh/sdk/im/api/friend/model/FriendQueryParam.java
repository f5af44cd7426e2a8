package com.meltara.zh.sdk.im.api.friend.model;

import java.io.Serializable;

/**
 * 好友申请查询参数，值为 0 或 null 的条件不参与查询
 */
public class FriendQueryParam implements Serializable {
    public long targetId;                //对方ID
    public ApplyDirection direction;     //申请方向
    public ApplyStatus applyStatus;      //申请状态
    public ReadStatus readStatus;        //已读状态
    public long startCreateTime;         //创建时间下限
    public long endCreateTime;           //创建时间上限
    public long startUpdateTime;         //更新时间下限
    public long endUpdateTime;           //更新时间上限
    /**
     * null sorts by creation time; isDesc reverses either order.
     */
    public ApplyOrderBy orderBy;         //排序字段
    public boolean isDesc;               //是否倒序
}
