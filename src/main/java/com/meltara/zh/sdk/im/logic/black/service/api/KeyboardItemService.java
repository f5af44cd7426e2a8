/*
 * Declares chat keyboard menu operations: refreshKeyBoardMenus and the plugin permission check
 * report through a callback, while the remaining calls return a ZHResult directly.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;

import java.util.List;

public interface KeyboardItemService {

    /**
     * 获取个人聊天/群聊键盘菜单
     *
     * @param systemId
     * @param userId
     */
    void refreshKeyBoardMenus(long systemId, long userId, ResultCallback<List<BoardMenuInfo>> callback);

    /**
     * Takes the session type and system id as strings, whereas the refresh and fetch methods take
     * a long system id and user id.
     */
    ZHResult<List<BoardMenuInfo>> getkeyBoardMenus(String sessionType, String systemId);

    ZHResult<BoardMenuGroup> fetchKeyBoardMenus(long systemId, long userId);

    ZHResult<Void> addKeyBoardMenu(BoardMenuInfo zhBoardMenuInfo);

    /**
     * Takes the entries to update and the entries to delete as two separate lists in one call.
     */
    ZHResult<Void> deleteAndUpdate(List<BoardMenuInfo> updateBoardMenuInfoList, List<BoardMenuInfo> deleteBoardMenuInfoList);

    void getPluginsPermissionValidation(long groupId, long agentId, long itemId, ResultCallback<Boolean> callback);
}
