/*
 * Fetches a group's avatar. createRequest sends a method-16 request carrying the group id, the
 * logged-in user and, if given, the avatar id already held. onResponseOk reports success only when
 * the response has a body and a non-empty header 70. Otherwise the handler gets 214001 for
 * incomplete data, or 214002 with the failType in the message for timeouts, send failures and
 * error codes.
 */
package com.meltara.zh.sdk.im.protocol.avatar;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

/**
 * 获取群头像
 */
public class RefreshGroupAvatarBroker extends RefreshAvatarBroker {
    private final long loginUser;
    private final String mAvatarId;

    public RefreshGroupAvatarBroker(long loginUser, long groupId, String avatarId, RefreshAvatarHandler handler) {
        super(groupId, handler);
        this.loginUser = loginUser;
        mAvatarId = avatarId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 51L));
        request.addHeader(new CinHeader((byte) 2, actorId));
        request.addHeader(new CinHeader((byte) 1, loginUser));
        // Only null omits the header; an empty string is still sent, unlike the user broker, which
        // skips empty ids too.
        if (mAvatarId != null) {
            request.addHeader(new CinHeader((byte) 70, mAvatarId));
        }
        return request;
    }

    @Override
    public void onResponseOk(CinResponse res) {
        // The avatar bytes are the outer response body itself, with no nested message to parse.
        byte[] avatarData = getBodyValue(res);

        if (avatarData != null) {
            // The returned avatar id is read from header 70 of the response, the same tag used for
            // the id sent in the request.
            CinHeader avatarHeader = res.getHeader((byte) 70);
            if (avatarHeader != null) {
                String avatarId = avatarHeader.getString();
                if (!TextUtils.isEmpty(avatarId)) {
                    onFetchAvatarOK(avatarId, avatarData);
                    return;
                }
            }
        }

        onFetchAvatarFailed(214001, "获取用户头像失败-响应数据不全");
    }

    @Override
    public void onRespNotOk(byte failedType, CinResponse res) {
        onFetchAvatarFailed(214002, "获取群头像失败,failType="+failedType);
    }

}
