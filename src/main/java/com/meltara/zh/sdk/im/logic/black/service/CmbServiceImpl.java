/*
 * Writes the chosen environment into global config and turns logging on for every environment
 * except PRD. The result always holds null.
 */
package com.meltara.zh.sdk.im.logic.black.service;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.logic.black.service.api_cmb.CmbService;

public class CmbServiceImpl implements CmbService {
    @Override
    public ZHResult<Void> setEnvironment(ZHEnvironment environment) {
        GlobalConf.ENV = environment;
        GlobalConf.isLogged = environment != ZHEnvironment.PRD;
        return new ZHResult<>(null);
    }
}
