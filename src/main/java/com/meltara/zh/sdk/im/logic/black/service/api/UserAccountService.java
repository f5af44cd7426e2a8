/*
 * Declares a read and a write of the active ZHAccount and a log-off call, each returning a
 * ZHResult directly.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;

public interface UserAccountService {

    ZHResult<ZHAccount> getActiveUser();

    ZHResult<Void> setActiveUser(ZHAccount zhAccount);

    ZHResult<Void> setLogOff();

}
