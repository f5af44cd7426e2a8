/*
 * Declares one call that applies an environment setting and returns a value-less result.
 */
package com.meltara.zh.sdk.im.logic.black.service.api_cmb;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.api.ZHResult;

public interface CmbService {

    /**
     * @Description 设置环境
     */
    ZHResult<Void> setEnvironment(ZHEnvironment env);
}
