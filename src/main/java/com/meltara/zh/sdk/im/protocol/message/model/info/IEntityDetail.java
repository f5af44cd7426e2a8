/*
 * Common contract for user, group and public-account details: an id, a read version, a type
 * constant, and separate online and offline parses from a CinMessage.
 */
package com.meltara.zh.sdk.im.protocol.message.model.info;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;

import java.io.Serializable;

public interface IEntityDetail extends Serializable {

    public static final int TYPE_USER = 1;      //用户类型
    public static final int TYPE_GROUP = 2;     //群组类型
    public static final int TYPE_PUBLIC = 3;    //公众号类型

    long getId();

    long getReadVersion();

    int getType();

    void parseDetailOnline(CinMessage message);

    void parseDetailOffline(CinMessage message);
}
