/*
 * Checks user-profile and auto-reply requests and forwards them to UserService through
 * ZHClientWhite.service. The name and portrait updates reject null or empty input with 208012
 * before any service call. The auto-reply getter and setter first look up the logged-in user
 * through SystemService and pass its id on. In every forwarded case the caller's callback goes
 * straight to the service, so results reach it unchanged.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.user.UserManagerExt;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

public class UserManagerExtIml implements UserManagerExt {

    @Override
    public void updateUserSelfPortrait(String portraitUrl, ResultCallback<Void> callback) {

        // A null or empty URL returns early with 208012, and the callback is only invoked when it
        // is non-null.
        if (TextUtils.isEmpty(portraitUrl)) {
            if (null != callback) {
                callback.onFailed(208012, "path为空");
            }
            return;
        }
        ZHClientWhite.service(UserService.class).updateSelfPortrait(portraitUrl, callback);
    }

    @Override
    public void updateUserSelfNickName(String newName, ResultCallback<Void> callback) {
        // A null or empty name is rejected the same way and with the same code as the portrait
        // check.
        if (TextUtils.isEmpty(newName)) {
            if (null != callback) {
                callback.onFailed(208012, "path为空");
            }
            return;
        }
        ZHClientWhite.service(UserService.class).updateSelfName(newName, callback);
    }

    @Override
    public void getAutoReplyStatus(ResultCallback<Boolean> callback) {
        // The user lookup is synchronous; its id is the key for the auto-reply request, and a
        // failed lookup reports 205034 (the setter reports 205035).
        ZHResult<ZHUser> self = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (self.isSuc()) {
            long userId = self.result().getId();
            ZHClientWhite.service(UserService.class).getAutoReplyStatus(userId, callback);
        }else {
            callback.onFailed(205034, "用户未登录");
        }
    }

    @Override
    public void setAutoReplyStatus(boolean enable, ResultCallback<Void> callback) {
        ZHResult<ZHUser> self = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (self.isSuc()) {
            long userId = self.result().getId();
            ZHClientWhite.service(UserService.class).setAutoReplyStatus(userId, enable, callback);
        }else {
            callback.onFailed(205035, "用户未登录");
        }
    }
}
