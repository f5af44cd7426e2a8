/*
 * Fetches one user's card and merges it into the local user store before answering. On success it
 * first fires an avatar update. Then, if the response has a name or avatar id, it loads the stored
 * user: a changed non-empty name is written back, and an absent row is inserted from the response.
 * Any store change is published through GodsEye. The callback receives the stored row when one
 * exists, else the user built from the response.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.user.TakeCardBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 获取用户名片
 */

class TakeCardReq extends TakeCardBroker {

    private ResultCallback<ZHUser> mCallback;

    TakeCardReq(long fromUserId,long userId,
                ResultCallback<ZHUser> callback) {
        super(fromUserId,userId);
        mCallback = callback;
    }

    /**
     * The version and updateFlag arguments are ignored; this.userId from the request is used
     * throughout.
     */
    @Override
    protected void onGetCardOk(long version,boolean updateFlag, String name, String avatarId) {
        ZLog.D("CardWorker get card ok userId = " + this.userId + ",avatarId = " + avatarId);
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(this.userId, avatarId, null);

        ZHUser zhUser = new ZHUser(this.userId,name,avatarId);


        UserService service = ZHClientBlack.service(UserService.class);

        // With both name and avatarId empty, the store is left alone and the callback gets a user
        // with those empty fields.
        if(!TextUtils.isEmpty(name) || !TextUtils.isEmpty(avatarId)){
            boolean needRefreshDb = false;
            // 如果数据库中没有头像信息的话，要在数据库中重新添加一份
            ZHUser dbZhUser = null;
            ZHResult<ZHUser> dbRes = service.queryZHUserById(this.userId);
            if(dbRes.isSuc()){
                dbZhUser = dbRes.result();
            }
            if (dbZhUser != null) {
                // Only the name is compared. For example, a response name of Li against a stored
                // Wang sets Li, updates the row and later publishes it.
                if ((!TextUtils.isEmpty(name) && !name.equals(dbZhUser.getName()))) {
                    dbZhUser.setName(name);
                    needRefreshDb = true;
                }
                if(needRefreshDb){
                    service.updateZHUser(dbZhUser);
                }
                // The stored row is returned, so the response avatarId is not copied into the
                // result.
                zhUser = dbZhUser;
            }else if(!TextUtils.isEmpty(name) || !TextUtils.isEmpty(avatarId)){
                service.insertOrReplaceZHUser(zhUser);
                needRefreshDb = true;
            }

            if(needRefreshDb){
                GodsEye.global().publish(GodsEye.possessOn(zhUser));
            }
        }
        mCallback.onSuccess(zhUser);
    }

    @Override
    protected void onGetCardFailed(byte type) {
        ZLog.D("CardWorker get card failed userId = " + this.userId);
        mCallback.onFailed(205001,"Refresh UserInfo Failed");
    }
}
