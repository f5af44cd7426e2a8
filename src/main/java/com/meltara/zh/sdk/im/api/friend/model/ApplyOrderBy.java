package com.meltara.zh.sdk.im.api.friend.model;

/**
 * 好友申请的排序字段
 */
public enum ApplyOrderBy {
    CREATE_TIME,   //创建时间，默认

    UPDATE_TIME    //更新时间
}
