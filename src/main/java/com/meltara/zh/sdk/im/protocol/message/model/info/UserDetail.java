/*
 * Holds a contact's id, version numbers, name and avatar read from a CinMessage. The online parse
 * sets only id and version. The offline parse also fills name, avatar id, avatar URL and
 * versionId. Because getReadVersion returns versionId, it stays 0 after an online-only parse of a
 * new object.
 */
package com.meltara.zh.sdk.im.protocol.message.model.info;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;

import java.util.List;

/**
 * 联系人
 */
public class UserDetail implements IEntityDetail {

    public long id;                 //Header 1, OP_UserId, long
    public long version;            //Header 24, 联系人版本号, long
    public long versionId;          //Header 21(off); 联系人序列版本
    public String avatarId;         //Header 70(off), 头像id, String
    public String avatarUrl;        //Header 55(off)
    public String name;             //离线Header 23(按照/分割), 名称, string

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
        return TYPE_USER;
    }

    @Override
    public void parseDetailOnline(CinMessage message) {
        id = message.getInt64Header((byte) 1, 0L);
        version = message.getInt64Header((byte) 24, 0L);
    }

    @Override
    public void parseDetailOffline(CinMessage message) {
        id = message.getInt64Header((byte) 1, 0L);
        String names = message.getStringHeader((byte) 23, null);
        // The name is taken only when header 23 contains a slash, and then as its first segment:
        // "abc/x" gives "abc" and "/x" gives an empty string. A value with no slash, such as
        // "abc", leaves name unchanged, which then trips the log check below.
        if (!TextUtils.isEmpty(names)) {
            if (names.contains("/")) {
                name = names.split("/", -1)[0];
            }
        }
        avatarId = message.getStringHeader((byte) 70, null);
        StringBuilder stringBuilder = new StringBuilder();
        // Repeated header 55 values are concatenated in order into one URL string; with none, the
        // result is empty, not null.
        List<CinHeader> headers = message.getHeaders((byte) 55);
        for (CinHeader header : headers) {
            stringBuilder.append(header.getString());
        }
        avatarUrl = stringBuilder.toString();

        version = message.getInt64Header((byte) 24, 0L);
        versionId = message.getInt64Header((byte) 21, 0L);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(avatarId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("单聊消息缺失联系人信息,id=" + id + ",name=" + name + ",avatarId=" + avatarId));
        }
    }
}
