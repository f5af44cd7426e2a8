/*
 * Reconciles a freshly fetched public account with its locally stored copy, then returns it to the
 * caller. On success the stored record is read, its message time limit is carried over and the
 * avatar update is fired. The follow flag then chooses update, insert or delete, and each
 * publishes a change through GodsEye only if its database call succeeds.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.protocol.publicplatform.RefreshPublicInfoBroker;

import org.meltara.zhaohu.godseye.GodsEye;

class RefreshPublicInfoReq extends RefreshPublicInfoBroker {

    private ResultCallback<ZHPublic> mCallback;

    RefreshPublicInfoReq(long id, long userId, ResultCallback<ZHPublic> callback) {
        super(id, userId);
        mCallback = callback;
    }

    @Override
    public void onGetPublicInfoFailed(String errMsg) {
        // Fetch failures report 204004, while an account the server says does not exist gets
        // 204026.
        mCallback.onFailed(204004, errMsg);
    }

    @Override
    public void onGetPublicInfoNotExist(String errMsg) {
        mCallback.onFailed(204026, errMsg);
    }

    @Override
    public void onGetPublicInfoSuccess(ZHPublic result) {
        long id = result.getId();
        ZHPublic local = null;
        PublicService ps = ZHClientBlack.service(PublicService.class);
        ZHResult<ZHPublic> localRes = ps.queryPublicInfo(id);
        // A stored time limit overrides the server value, and because this runs before the equals
        // check below, a difference in time limit alone never triggers an update.
        if (localRes.isSuc()) {
            local = localRes.result();
            result.setMsgTimeLimit(local.getMsgTimeLimit().value());
        }
        AvatarService as = ZHClientBlack.service(AvatarService.class);
        as.fireAvatarUpdate(result.getId(), result.getAvatarId(), result.getAvatarUrl());
        if (result.isFollowed()) {
            if (local != null) {
                if (!result.equals(local)
                        && ps.updateZHPublic(result).isSuc()) {
                    GodsEye.global().publish(GodsEye.possessOn(result));
                }
            } else {
                // Followed with no local copy is a new follow: insert it, then publish a FOLLOW
                // event.
                if (ps.insertZHPublic(result).isSuc()) {
                    PublicChangeEventList list = new PublicChangeEventList();
                    list.add(new PublicChangeEvent(result, PublicChangeType.FOLLOW));
                    GodsEye.global().publish(GodsEye.possessOn(list));
                }
            }
        } else {
            // Unfollowed with a local copy: delete it and publish UN_FOLLOW carrying a ZHPublic
            // that holds only the id.
            if (local != null
                    && ps.deletePublicById(id).isSuc()) {
                PublicChangeEventList list = new PublicChangeEventList();
                ZHPublic unfollowed = new ZHPublic();
                unfollowed.setId(id);
                list.add(new PublicChangeEvent(unfollowed, PublicChangeType.UN_FOLLOW));
                GodsEye.global().publish(GodsEye.possessOn(list));
            }
        }
        ZLog.D(id + ":" + result.isFollowed());
        // Success is reported with the server result even when the database write or the publish
        // did not happen.
        mCallback.onSuccess(result);
    }
}
