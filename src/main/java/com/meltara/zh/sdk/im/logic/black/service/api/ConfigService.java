/*
 * Declares getters for three addresses, each wrapped in ZHResult, and one for a plain SDK version
 * string.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;

public interface ConfigService {
    ZHResult<String> getACPAddr();

    ZHResult<String> getConfigAddr();

    ZHResult<String> getCMPAddr();

    String getSDKVersion();
}
