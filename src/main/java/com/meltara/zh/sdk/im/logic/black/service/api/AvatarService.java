/*
 * Declares avatar operations: a lookup by id that returns directly, an observer setter for
 * updates, and refresh and update calls that report through callbacks.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.service.avatar.ZHAvatarInfo;

public interface AvatarService {

    ZHResult<ZHAvatarInfo> queryInfo(long id);

    void setAvatarUpdateObserver(EventObserver<ZHAvatarInfo> observer);

    void fireAvatarUpdate(long id, String avatarId, String avatarUrl);

    /**
     * refreshInfo takes a URL while updateInfo takes an avatar id; both deliver a ZHAvatarInfo
     * through the callback.
     */
    void refreshInfo(long id, String url, ResultCallback<ZHAvatarInfo> callback);

    void updateInfo(long actorId, String avatarId, ResultCallback<ZHAvatarInfo> callback);
}
