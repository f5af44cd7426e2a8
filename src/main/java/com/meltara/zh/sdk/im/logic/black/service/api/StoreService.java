package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;

public interface StoreService {
    ZHResult<Void> putWebPos(String uniKey, int supServiceType, long pos);

    /**
     * putWebPos stores pos as a long, but this returns an Integer.
     */
    ZHResult<Integer> getWebPos(String uniKey);

    ZHResult<Void> deleteWebPos(long holdTime);
}
