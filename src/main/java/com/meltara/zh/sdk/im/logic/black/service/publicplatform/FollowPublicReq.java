/*
 * Handles the server's answer to a follow or unfollow request for one public account and keeps the
 * local store and listeners in step with it. On a successful unfollow it reads the stored account,
 * or uses a blank one if the read fails. It then deletes the account locally and publishes an
 * UN_FOLLOW change through GodsEye. On a successful follow it publishes a FOLLOW change built from
 * the stored record. The callback is completed last, after any local change has been published.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.protocol.publicplatform.FollowPublicBroker;

import org.meltara.zhaohu.godseye.GodsEye;

class FollowPublicReq extends FollowPublicBroker {

    private ResultCallback<Void> mCallback;
    private boolean mFollow;
    private long mPublicId;

    FollowPublicReq(long userId, long publicId, boolean follow, ResultCallback<Void> callback) {
        super(userId, publicId, follow);
        mCallback = callback;
        mFollow = follow;
        mPublicId = publicId;

    }

    @Override
    public void onFollowSuccess(long illegalFlag) {

        // The record is read before it is deleted so the UN_FOLLOW event can carry its stored
        // fields; the follow flag is forced to false whether or not the read succeeded.
        if (!mFollow) {
            ZHPublic zhPublic = null;
            ZHResult<ZHPublic> localRes = ZHClientBlack.service(PublicService.class).queryPublicInfo(mPublicId);
            if (localRes.isSuc()) {
                zhPublic = localRes.result();
            }
            ZHClientBlack.service(PublicService.class).deletePublicById(mPublicId);

            PublicChangeEventList resultList = new PublicChangeEventList();
            if (zhPublic == null) {
                zhPublic = new ZHPublic();
            }
            zhPublic.setFollow(false);
            resultList.add(new PublicChangeEvent(zhPublic, PublicChangeType.UN_FOLLOW));

            GodsEye.global().publish(GodsEye.possessOn(resultList));
        } else {
            // The follow path publishes only when illegalFlag is not 2 and the stored record can
            // be read; if the read fails no event is sent, but the callback still reports success.
            if (illegalFlag != 2) {
                //本地没有发送关注非法返回
                PublicChangeEventList pubList = new PublicChangeEventList();
                ZHResult<ZHPublic> ret = ZHClientBlack.service(PublicService.class).queryPublicInfo(mPublicId);
                if (ret.isSuc()) {
                    ZHPublic zhPublic = ret.result();
                    pubList.add(new PublicChangeEvent(zhPublic, PublicChangeType.FOLLOW));
                    GodsEye.global().publish(GodsEye.possessOn(pubList));
                }

            }
        }
        // An illegalFlag of 2 turns a success reply into failure 204012 with a no-permission
        // message; in the unfollow branch the local delete and the event have already happened by
        // this point.
        if (illegalFlag == 2) {
            mCallback.onFailed(204012, "您没有权限关注该订阅号");
        } else {
            mCallback.onSuccess(null);
        }
    }

    @Override
    public void onFollowFailed(String reason) {
        // Failures map to code 204008 and pass the server reason through unchanged; no local state
        // is touched.
        mCallback.onFailed(204008, reason);
    }
}
