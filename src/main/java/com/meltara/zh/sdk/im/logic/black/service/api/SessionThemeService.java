/*
 * Declares a read of a SessionTheme by user id and a write that takes the whole theme, both
 * returning a ZHResult.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.ext_yst.SessionTheme;

public interface SessionThemeService {

    ZHResult<SessionTheme> getSessionThemeByUserId(long userId);

    ZHResult<Void> setSessionTheme(SessionTheme sessionTheme);
}
