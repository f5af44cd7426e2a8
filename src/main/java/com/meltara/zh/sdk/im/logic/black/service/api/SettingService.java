/*
 * Declares two string lookups by module and key: one for common settings scoped by
 * ImComSet.ComModule and one for user settings scoped by ImUserSet.Module.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;

/**
 * 内部键值对数据
 */
public interface SettingService {

    ZHResult<String> getComSet(ImComSet.ComModule module, String key);

    ZHResult<String> getUserSet(ImUserSet.Module module, String key);
}
