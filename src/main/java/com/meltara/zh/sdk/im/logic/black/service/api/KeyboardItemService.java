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
     * @param userId
     * @param gid
     */
    void refreshKeyBoardMenus(long userId, long gid, ResultCallback<List<BoardMenuInfo>> callback);

    /**
     * Keyed by String scene and agentId. The refresh and fetch methods use numeric userId and gid.
     */
    ZHResult<List<BoardMenuInfo>> getkeyBoardMenus(String scene, String agentId);

    ZHResult<BoardMenuGroup> fetchKeyBoardMenus(long userId, long gid);

    ZHResult<Void> addKeyBoardMenu(BoardMenuInfo zhBoardMenuInfo);

    /**
     * One call carries both the deletions and the updates.
     */
    ZHResult<Void> deleteAndUpdate(List<BoardMenuInfo> deleteBoardMenuInfoList, List<BoardMenuInfo> updateBoardMenuInfoList);

    void getPluginsPermissionValidation(long groupId, long agentId, long itemId, ResultCallback<Boolean> callback);
}
