/*
 * Fetches a user's avatar with a method-1 request whose body is itself a serialized CinMessage
 * holding the user id and, when non-empty, the avatar id already held. The reply is nested the
 * same way: onResponseOk parses the outer body into a CinMessage, then takes the image bytes from
 * that inner message's body and the avatar id from its header 2. Any gap in that chain reports
 * 214001. Timeouts, send failures and error codes report 214002 without the failType.
 */
package com.meltara.zh.sdk.im.protocol.avatar;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;

/**
 * @description: 从服务器刷新头像
 */
public class RefreshUserAvatarBroker extends RefreshAvatarBroker {
    private final String knownAvatar;

    /**
     * Instantiates a new Refresh user avatar broker.
     *
     * @param userId      the user id
     * @param knownAvatar the known avatar
     * @param handler     the handler
     */
    public RefreshUserAvatarBroker(long userId, String knownAvatar,
                                   RefreshAvatarHandler handler) {
        super(userId, handler);
        this.knownAvatar = knownAvatar;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 1);
        request.addHeader(new CinHeader((byte) 13, 10L));
        // The user id goes both in this outer header and in header 1 of the inner body message
        // below.
        request.addHeader(new CinHeader((byte) 2, actorId));

        CinMessage body = new CinMessage((byte) 1);
        body.addHeader(new CinHeader((byte) 1, this.actorId));
        // Both null and empty ids leave out header 2, so the server sees no known avatar.
        if (!TextUtils.isEmpty(this.knownAvatar)) {
            body.addHeader(new CinHeader((byte) 2, this.knownAvatar));
        }

        // The inner message is serialized to bytes and carried as the outer request's body.
        request.addBody(body.toBytes());
        return request;
    }

    @Override
    public void onResponseOk(CinResponse res) {
        byte[] resBody = getBodyValue(res);
        if(resBody != null) {
            // If parse yields null, getBodyValue on the next line returns null and the code falls
            // through to the 214001 failure.
            CinMessage resAvatar = CinMessageReader.parse(resBody);
            byte[] avatarData = getBodyValue(resAvatar);
            if (avatarData != null) {
                // Header 2 is read from the inner parsed message, not from res.
                CinHeader avatarHeader = resAvatar.getHeader((byte) 2);
                if (avatarHeader != null) {
                    String avatarId = avatarHeader.getString();
                    if(!TextUtils.isEmpty(avatarId)) {
                        onFetchAvatarOK(avatarId, avatarData);
                        return;
                    }
                }
            }
        }
        onFetchAvatarFailed(214001, "获取用户头像失败-响应数据不全");
    }

    @Override
    public void onRespNotOk(byte failedType, CinResponse res) {
        // failedType is dropped here, so every transport or response-code failure gives the
        // handler the same code and message.
        onFetchAvatarFailed(214002, "获取用户头像失败");
    }
}
