/*
 * Stores, reads and deletes a position per URL; putWebPos records a time with each position, and
 * deleteWebPos takes a long deadTime instead of a URL.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;

public interface StoreService {
    ZHResult<Void> putWebPos(String url, int pos, long time);

    ZHResult<Integer> getWebPos(String url);

    ZHResult<Void> deleteWebPos(long deadTime);
}
