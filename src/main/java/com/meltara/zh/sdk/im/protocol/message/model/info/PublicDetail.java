/*
 * Holds a public account's id, name, avatar id and avatar URL read from a CinMessage. The
 * interface's online and offline entry points each delegate to a private parse method. The offline
 * parse leaves id untouched, so on a new object id stays 0. getReadVersion is always 0 for this
 * type.
 */
package com.meltara.zh.sdk.im.protocol.message.model.info;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;

import java.util.List;

public class PublicDetail implements IEntityDetail {
    public long id; //Header 1
    public String name; //Header 23
    public String avatarId; //Header 70
    public String avatarUrl;        //Header 27

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getReadVersion() {
        return 0;
    }

    @Override
    public int getType() {
        return TYPE_PUBLIC;
    }

    @Override
    public void parseDetailOnline(CinMessage message) {
        parseOnline(message);
    }

    @Override
    public void parseDetailOffline(CinMessage message) {
        parseOffline(message);
    }

    private void parseOnline(CinMessage message) {
        id = message.getInt64Header((byte) 1, 0L);
        name = message.getStringHeader((byte) 23, null);
        avatarId = message.getStringHeader((byte) 70, null);
        StringBuilder stringBuilder = new StringBuilder();
        // Header 27 may repeat, and its string values are joined in order with no separator: parts
        // "ab" and "cd" give "abcd". With no header 27 the result is an empty string rather than
        // null.
        List<CinHeader> headers = message.getHeaders((byte) 27);
        for (CinHeader header : headers) {
            stringBuilder.append(header.getString());
        }
        avatarUrl = stringBuilder.toString();
        // Only the online check tests id, because only the online parse reads it; failing fields
        // are logged, not rejected.
        if (id <= 0 || TextUtils.isEmpty(name) || TextUtils.isEmpty(avatarId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("解析订阅号在线消息未包含订阅号信息，id=" + id + ",name=" + name + ",avatarId=" + avatarId));
        }
    }

    private void parseOffline(CinMessage message) {
        name = message.getStringHeader((byte) 23, null);
        avatarId = message.getStringHeader((byte) 70, null);
        StringBuilder stringBuilder = new StringBuilder();
        List<CinHeader> headers = message.getHeaders((byte) 27);
        for (CinHeader header : headers) {
            stringBuilder.append(header.getString());
        }
        avatarUrl = stringBuilder.toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(avatarId)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("解析订阅号离线消息未包含订阅号信息,name=" + name + ",avatarId=" + avatarId));
        }
    }
}
