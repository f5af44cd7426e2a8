/*
 * Declares mute-state calls; syncMuteState reports through a callback, and the other two return a
 * Result rather than a ZHResult.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;

public interface NotifyService {

    void syncMuteState(boolean isMute, ResultCallback<Void> callback);

    Result<Boolean> getPCOnlineMuteState();

    Result<Void> setLocalMuteState(boolean isMute);


}
