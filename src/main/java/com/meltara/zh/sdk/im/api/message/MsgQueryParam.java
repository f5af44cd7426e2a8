/*
 * Serializable bag of public, mutable filter fields accepted by queryMessages and
 * checkOverdueUnreadMsg on the message manager. Nothing is validated here, so unset fields keep
 * Java defaults: zero for the numeric ids, times and count, false for the flag, and null for the
 * enums, lists and anchor id.
 */
package com.meltara.zh.sdk.im.api.message;

import com.meltara.zh.sdk.baselib.api.QueryDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;

import java.io.Serializable;
import java.util.List;

/**
 * 消息查询参数bean
 */
public class MsgQueryParam implements Serializable {
    public MsgDirection msgDirection;    //消息方向-发出消息或收到消息
    public long senderId;                //发送人ID - 友 或 群
    public QueryDirection queryDir;      //取消息方向
    public List<MsgStatus> status;       //消息状态
    public int count;                    //取数量
    public long fromTime;                //查询范围下限
    public long toTime;                  //查询范围上线
    public String achorMsgId;            //查询起始msgID
    public boolean isContainAchorMsg;   //是否可以获取当条消息
    public List<Integer> payloadType;    // 消息类型
    public long targetId;                   //目标ID
}
