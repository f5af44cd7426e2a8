/*
 * Serializable holder of public fields that select which messages to delete: a peer, a list of
 * statuses and a time bound.
 */
package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;

import java.io.Serializable;
import java.util.List;

/**
 * 消息删除查询参数
 */

public class MsgDeleteParam implements Serializable {
    public long targetId;       //对方ID
    public List<MsgStatus> status;         //消息状态
    public long toTime;         //时间
}
