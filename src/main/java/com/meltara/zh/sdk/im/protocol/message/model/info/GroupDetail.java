/*
 * Holds a group's identity and profile, read from the headers of a CinMessage in one of two ways.
 * The online parse reads only id, version and avatar id, while the offline parse fills every
 * field. getReadVersion returns versionId, which only the offline parse sets. Both parses log an
 * error when key fields are missing but keep whatever values they read.
 */
package com.meltara.zh.sdk.im.protocol.message.model.info;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;

public class GroupDetail implements IEntityDetail {

    public long id; // Header 1, 群实体id,long
    public String alias; // Header 4，备注
    public String name; // Header 3，群名,String
    public String avatarId; // Header 7(或70)，头像id,String
    public long versionId; // Header 21; 群列表编号序

    public long version; // Header 2(或24)
    public long ownerId; // Header 8，群主,long
    public int type; // Header 5，分类,int
    public int memCount; // Header 6，群成员数量,int

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getReadVersion() {
        return versionId;
    }

    @Override
    public int getType() {
        return TYPE_GROUP;
    }

    @Override
    public void parseDetailOnline(CinMessage message) {
        id = message.getInt64Header((byte) 1, 0L);
        // The online version comes from header 24 and the offline one from header 2; a missing
        // header leaves 0, which trips the check below.
        version = message.getInt64Header((byte) 24, 0L);
        avatarId = message.getStringHeader((byte) 70, null);
        if (version <= 0 || TextUtils.isEmpty(avatarId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("群在线消息缺失群信息, id=" + id + ",version=" + version + ",avatarId=" + avatarId));
        }
    }

    @Override
    public void parseDetailOffline(CinMessage message) {
        id = message.getInt64Header((byte) 1, 0L);
        version = message.getInt64Header((byte) 2, 0L);
        name = message.getStringHeader((byte) 3, null);
        alias = message.getStringHeader((byte) 4, null);
        // Headers 5 and 6 are read as 64-bit values and cast to int, so only the low 32 bits are
        // kept.
        type = (int) message.getInt64Header((byte) 5, 0L);
        memCount = (int) message.getInt64Header((byte) 6, 0L);
        avatarId = message.getStringHeader((byte) 7, null);
        ownerId = message.getInt64Header((byte) 8, 0L);
        versionId = message.getInt64Header((byte) 21, 0L);
        if (version <= 0 || TextUtils.isEmpty(name) || TextUtils.isEmpty(avatarId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("群离线消息缺失群信息，id=" + id + ",name=" + name + ",avatarId=" + avatarId));
        }
    }

}
