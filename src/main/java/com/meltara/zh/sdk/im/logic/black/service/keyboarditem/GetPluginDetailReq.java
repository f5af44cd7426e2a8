/*
 * Adapts a plugin-detail request for one group, user and plugin id to a ResultCallback. The
 * superclass receives the three ids, and its success or failure hook is forwarded to the callback
 * stored here.
 */
package com.meltara.zh.sdk.im.logic.black.service.keyboarditem;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.protocol.keyboarditem.GetPluginDetailBroker;

/** 获取当前用户对群组插件详情信息请求.
 * 业务描述:该类是为了获取单个用户的插件详情信息，根据群组id、用户id以及单个插件id进行请求。
 */
public class GetPluginDetailReq extends GetPluginDetailBroker {

    /** 回调类. */
    private ResultCallback<BoardMenuInfo> callback;

    /** 获取当前用户对群组插件详情信息请求.
     *
     * @param groupId  群组id.
     * @param userId   用户id.
     * @param menuId   插件id.
     * @param callback 回调类.
     */
    public GetPluginDetailReq(long groupId, long userId, long menuId, ResultCallback<BoardMenuInfo> callback) {
        super(groupId, userId, menuId);
        this.callback = callback;

    }

    @Override
    public void onGetDetailSuccess(BoardMenuInfo infoList) {
        callback.onSuccess(infoList);
    }

    @Override
    public void onGetDetailFailed(byte status, String description) {
        // The broker's status byte is dropped. Every failure reaches the caller as code 205082,
        // with the server description appended to a fixed prefix.
        callback.onFailed(205082,
                "\u83b7\u53d6\u63d2\u4ef6\u4fe1\u606f\u5931\u8d25:" + description);
    }
}
