/*
 * Reduced query for getMessages, carrying only peer ids, a direction, a count and an anchor
 * message id as public Serializable fields with no checks.
 */
package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.baselib.api.QueryDirection;

import java.io.Serializable;

/**
 * 消息查询的简化参数
 */
public class SimpleQueryParam implements Serializable {
    public long senderId;                //发送人ID - 友 /群
    public long targetId;            //优先
    public QueryDirection queryDir;      //取消息方向
    public int count;                    //取数量
    public String achorMsgId;            //查询起始msgID
}
