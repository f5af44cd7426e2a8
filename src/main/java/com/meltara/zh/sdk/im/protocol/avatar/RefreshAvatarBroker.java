/*
 * Common base for the user and group avatar brokers: it stores the target id and an optional
 * handler, pulls the raw bytes out of a message body, and forwards success or failure to the
 * handler, doing nothing when the handler is null.
 */
package com.meltara.zh.sdk.im.protocol.avatar;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class RefreshAvatarBroker extends ZHBroker {
    protected final long actorId;
    private final RefreshAvatarHandler handler;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    RefreshAvatarBroker(long actorId, RefreshAvatarHandler handler) {
        this.actorId = actorId;
        this.handler = handler;
    }

    /**
     * Yields null when either the message or its body is absent, so callers treat both cases as
     * incomplete data.
     */
    protected byte[] getBodyValue(CinMessage message) {
        CinHeader body = message == null ? null : message.getBody();
        return body != null ? body.getValue() : null;
    }


    protected void onFetchAvatarOK(String avatarId, byte[] avatar) {
        if (handler != null) {
            handler.onSuccess(actorId, avatarId, avatar);
        }
    }

    protected void onFetchAvatarFailed(int errorCode, String err) {
        if (handler != null) {
            handler.onFail(errorCode, err);
        }
    }
}
