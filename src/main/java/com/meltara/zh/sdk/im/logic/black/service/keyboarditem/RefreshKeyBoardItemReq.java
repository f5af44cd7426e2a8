/*
 * Requests the plugin list available to a user in a group and hands the broker's outcome to a
 * ResultCallback. On success the list is passed through unchanged.
 */
package com.meltara.zh.sdk.im.logic.black.service.keyboarditem;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.protocol.keyboarditem.RefreshKeyBoardItemBroker;

import java.util.List;

/** 获取当前可用插件信息列表请求.
 * 业务描述:该类是为了获取当前可用插件信息列表，根据群组id、用户id进行请求。
 */
public class RefreshKeyBoardItemReq extends RefreshKeyBoardItemBroker {


    /** 回调类. */
    private ResultCallback<List<BoardMenuInfo>> callback;

    /** 获取当前可用插件信息列表请求.
     *
     * @param groupId  群组id.
     * @param userId   用户id.
     * @param callback 回调类.
     */
    public RefreshKeyBoardItemReq(long groupId, long userId, ResultCallback<List<BoardMenuInfo>> callback) {
        super(groupId, userId);
        this.callback = callback;

    }

    @Override
    public void onRefreshOK(List<BoardMenuInfo> infoList) {
        callback.onSuccess(infoList);
    }

    @Override
    public void onRefreshFailed(byte status, String description) {
        // The failure status byte is discarded. The callback gets code 205082 and the server
        // description after a fixed prefix, and refreshKeyBoardMenus in KeyboardItemServiceImpl
        // later replaces that code with 213010.
        callback.onFailed(205082,
                "\u83b7\u53d6\u7fa4\u7ec4\u4e2d\u7528\u6237\u53ef\u7528\u63d2\u4ef6\u5217\u8868\u8fd4\u56de\u5931\u8d25:"
                        + description);
    }
}
