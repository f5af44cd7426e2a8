/*
 * Wraps the permission check for one plugin key of a user in a group. The ids go to the
 * superclass, and its verification result is relayed to a Boolean ResultCallback.
 */
package com.meltara.zh.sdk.im.logic.black.service.keyboarditem;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.keyboarditem.PluginsPermissionValidationBroker;

/** 请求行使插件权限前的权限校验.
 * 业务描述:该类为了用户是否要拥有行使群组中某个插件的权限发起请求。
 */
public class PluginsPermissionValidationReq extends PluginsPermissionValidationBroker {
    /** 回调类. */
    private ResultCallback<Boolean> callback;

    /** 请求行使插件权限前的权限校验.
     *
     * @param groupId  群组id.
     * @param userId   用户id.
     * @param key      插件id.
     * @param callback 回调类.
     */
    public PluginsPermissionValidationReq(long groupId, long userId, long key,
                                             ResultCallback<Boolean> callback) {
        super(groupId, userId, key);
        this.callback = callback;

    }

    @Override
    public void onVerificationSuccess(boolean isSuccess) {
        callback.onSuccess(isSuccess);
    }

    @Override
    public void onVerificationFailed(byte status, String description) {
        // The status byte is not passed on. Failures use code 205082, with the server description
        // appended to a fixed prefix.
        callback.onFailed(205082,
                "\u63d2\u4ef6\u6743\u9650\u6821\u9a8c\u5931\u8d25:" + description);
    }
}
