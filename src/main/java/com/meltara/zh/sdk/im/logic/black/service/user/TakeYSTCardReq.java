/*
 * Fetches one user's card from the remote service and merges it into the local user store. After
 * firing an avatar update from the response, it loads the stored row for searchUserId. For an
 * existing row it copies each non-empty changed field, writes the row back and publishes it. With
 * no row, it inserts the response user only if that user has a name. The callback receives the
 * stored row when one exists, otherwise the response user.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.GenderType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.user.TakeYSTCardBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 远程服务接口查用户
 */
class TakeYSTCardReq extends TakeYSTCardBroker {

    private ResultCallback<ZHUser> mCallback;

    TakeYSTCardReq(long fromUserId, long userId, ResultCallback<ZHUser> callback) {
        super(fromUserId, userId);
        mCallback = callback;
    }

    @Override
    protected void onGetCardOk(long version, boolean updateFlag, ZHUser zhUser) {
        ZLog.D("TakeYSTCardReq get card ok userId = " + this.searchUserId + ",avatarId = " + zhUser.getAvatarId());
        // The avatar update uses the id inside the response, while the store lookup below uses
        // searchUserId.
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(zhUser.getId(), zhUser.getAvatarId(), zhUser.getAvatarUrl());

        String name = zhUser.getName();
        String email = zhUser.getEmail();
        String officeTel = zhUser.getOfficeTel();
        String mobileNumber = zhUser.getMobileNumber();
        GenderType gender = zhUser.getGender();
        String department = zhUser.getDepartment();

        String extSysId = zhUser.getExtSysId();

        boolean needRefreshDb = false;
        UserService service = ZHClientBlack.service(UserService.class);
        // Looks up by searchUserId.
        ZHResult<ZHUser> dbRes = service.queryZHUserById(this.searchUserId);
        ZHUser dbZhUser = null;
        if (dbRes.isSuc()) {
            dbZhUser = dbRes.result();
        }
        if (dbZhUser != null) {
            // Name is handled unlike the other fields: it fills only an empty stored name and
            // never replaces an existing one.
            if (TextUtils.isEmpty(dbZhUser.getName()) && !TextUtils.isEmpty(name)) {
                dbZhUser.setName(name);
                needRefreshDb = true;
            }
            if (!TextUtils.isEmpty(department) && !department.equals(dbZhUser.getDepartment())) {
                dbZhUser.setDepartment(department);
                needRefreshDb = true;
            }
            // A null or UNKNOWN response gender never overwrites the stored value.
            if (gender != null && !gender.equals(GenderType.UNKNOWN)
                    && !gender.equals(dbZhUser.getGender())) {
                // The gender is stored through its value rather than as the enum itself.
                dbZhUser.setGender(gender.getValue());
                needRefreshDb = true;
            }
            if (!TextUtils.isEmpty(mobileNumber) && !mobileNumber.equals(dbZhUser.getMobileNumber())) {
                dbZhUser.setMobileNumber(mobileNumber);
                needRefreshDb = true;
            }
            if (!TextUtils.isEmpty(officeTel) && !officeTel.equals(dbZhUser.getOfficeTel())) {
                dbZhUser.setOfficeTel(officeTel);
                needRefreshDb = true;
            }
            if (!TextUtils.isEmpty(email) && !email.equals(dbZhUser.getEmail())) {
                dbZhUser.setEmail(email);
                needRefreshDb = true;
            }

            if(!TextUtils.isEmpty(extSysId) && !extSysId.equals(dbZhUser.getExtSysId())){
                dbZhUser.setExtSysId(extSysId);
                needRefreshDb = true;
            }

            if (needRefreshDb) {
                service.updateZHUser(dbZhUser);
            }
        } else {
            // Without a name, nothing is inserted or published, yet the response user is still
            // returned.
            if(!TextUtils.isEmpty(name)){
                service.insertOrReplaceZHUser(zhUser);
                needRefreshDb = true;
            }
        }
        if (needRefreshDb) {
            // Publish the object that now matches the store: the updated row or the inserted
            // response user.
            if (dbZhUser != null) {
                GodsEye.global().publish(GodsEye.possessOn(dbZhUser));
            } else {
                GodsEye.global().publish(GodsEye.possessOn(zhUser));
            }
        }

        if(dbZhUser != null) {
            mCallback.onSuccess(dbZhUser);
        }else{
            mCallback.onSuccess(zhUser);
        }
    }

    @Override
    protected void onGetCardFailed(byte type) {
        ZLog.D("TakeYSTCardReq get card failed userId = " + this.userId);
        // The failure type byte is dropped, and every failure reports 205001.
        mCallback.onFailed(205001,"Refresh UserInfo Failed");
    }
}
