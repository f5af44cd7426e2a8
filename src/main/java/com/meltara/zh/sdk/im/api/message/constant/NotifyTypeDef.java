/*
 * Enum of group and red-packet notification kinds with byte codes 1 to 13; typeOfValue decodes
 * them. GROUP_JOIN_FOR_OTHERS (10) is deprecated yet still decodes.
 */
package com.meltara.zh.sdk.im.api.message.constant;

import java.io.Serializable;

/**
 * 系统 (公司) 通知--组件关联管理
 */
public enum NotifyTypeDef implements Serializable {
    GROUP_JOIN(1),                  //加入群组
    GROUP_NAME_CHANGE(2),           //群改名
    GROUP_BUDDY_ENTER(3),           //成员加入群
    GROUP_BUDDY_KICKED(4),          //被踢出群组
    GROUP_CREATE(5),                //创建群组
    GROUP_OWNER_CHANGE(6),          //转移群主
    GROUP_APPLY_SWITCH(7),          //更改加群申请开关
    GROUP_ENTER_APPLY(8),           //申请入群
    GROUP_NOTICE_CHANGE(9),         //群公告变更
    @Deprecated GROUP_JOIN_FOR_OTHERS(10),     //邀请人入群
    GROUP_BUDDY_KICK_OTHER(11),     //请人出群
    RED_PACKET_RECEIVED(12),        //红包领取通知
    GROUP_BUDDY_QUIT(13);       //成员退群

    private final byte value;

    private NotifyTypeDef(int value) {
        this.value = (byte) value;
    }

    public final byte getValue() {
        return value;
    }

    /**
     * Unlike the other decoders here, an unmatched code returns null: 0 or 14 give null, so
     * callers must check before use.
     */
    public static NotifyTypeDef typeOfValue(int value) {
        for (NotifyTypeDef type : NotifyTypeDef.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
