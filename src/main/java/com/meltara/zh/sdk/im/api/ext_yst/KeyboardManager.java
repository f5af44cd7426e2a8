package com.meltara.zh.sdk.im.api.ext_yst;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;

import java.util.List;

/**
 * 聊天键盘插件菜单
 */
public interface KeyboardManager {

    /**
     * 本地插件菜单
     *
     * @param type     会话类型
     * @param systemId 系统 id
     * @return 菜单列表
     */
    Result<List<BoardMenuInfo>> getkeyBoardMenus(String type, String systemId);

    Result<Void> addKeyBoardMenu(BoardMenuInfo info);

    Result<Void> deleteAndUpdate(List<BoardMenuInfo> updateInfos, List<BoardMenuInfo> deleteInfos);

    /**
     * 本地群插件菜单
     *
     * @param peerId 群 id
     * @param userId 用户 id
     * @return 菜单及刷新时间
     */
    Result<BoardMenuGroup> fetchKeyBoardMenus(long peerId, long userId);

    /**
     * 从服务器同步群插件菜单
     *
     * @param peerId   群 id
     * @param userId   用户 id
     * @param callback 回调
     */
    void refreshKeyBoardMenus(long peerId, long userId, ResultCallback<List<BoardMenuInfo>> callback);

    /**
     * 插件权限校验
     *
     * @param groupId  群 id
     * @param userId   用户 id
     * @param menuId   菜单 id
     * @param callback 回调
     */
    void getPluginsPermissionValidation(long groupId, long userId, long menuId, ResultCallback<Boolean> callback);
}
