/*
 * Declares one call that fetches offline notices and reports an integer through the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

public interface PushConfigService {
    /**
     * 拉取离线消息通知
     */
    void fetchOfflineNotice(ResultCallback<Integer> result);
}
