/*
 * Handles the server's reply to a nickname change. On success it copies the new name onto the
 * current login user, saves that user through UserService and publishes it when the name really
 * changed, then reports success. On failure it passes the error text to the caller with a fixed
 * code. UserWorker.updateSelfName builds each instance and sends it through SystemService.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.user.UpdateNickNameBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class UpdateNickNameReq extends UpdateNickNameBroker {
    private ResultCallback<Void> callback;

    protected UpdateNickNameReq(long selfId, String toName, ResultCallback callback) {
        super(selfId, toName);
        this.callback = callback;
    }

    @Override
    public void onUserNameUpdateOK() {
        Result result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (result.isSuc()) {
            ZHUser user = (ZHUser) result.result();
            boolean needUpdate = false;
            // The name field is inherited from the broker. An empty name, or one equal to the
            // current nickname, leaves the user untouched, so nothing is saved or published.
            if (!TextUtils.isEmpty(name) && !name.equals(user.getNickName())) {
                needUpdate = true;
                user.setNickName(name);
            }
            if (needUpdate) {
                ZHClientBlack.service(UserService.class).updateZHUser(user);
                GodsEye.global().publish(GodsEye.possessOn(user));
            }
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    @Override
    public void onUserNameUpdateFailed(String error) {
        if (callback != null) {
            callback.onFailed(205033, error);
        }
    }
}
