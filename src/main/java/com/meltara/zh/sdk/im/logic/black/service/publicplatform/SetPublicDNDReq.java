/*
 * Applies a confirmed do-not-disturb change to the local public account record. Once the server
 * accepts the setting, the stored record is read, changed through a GodsEye-wrapped copy,
 * published, and then written back from that copy.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.publicplatform.SetPublicDNDBroker;

import org.meltara.zhaohu.godseye.GodsEye;

class SetPublicDNDReq extends SetPublicDNDBroker {

    private long mPublicId;
    private boolean mDND;
    private ResultCallback<Void> mCallback;

    SetPublicDNDReq(long userId, long publicId, boolean dnd, ResultCallback<Void> callback) {
        super(userId, publicId, dnd);
        this.mCallback = callback;
        this.mPublicId = publicId;
        this.mDND = dnd;
    }

    @Override
    public void onSetDNDSuccess() {
        ZHPublic zhPublic = null;
        ZHResult<ZHPublic> queryResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(mPublicId);
        if(queryResult.isSuc()){
            zhPublic = queryResult.result();
        }
        // Skipped when the account is not stored locally or already has the requested value, so
        // nothing is published or written for a no-op.
        if(zhPublic!=null
                && mDND != zhPublic.isDND()){
            ZHPublic publicPossess = (ZHPublic) GodsEye.possessOn(zhPublic);
            publicPossess.setDND(mDND);
            GodsEye.global().publish(publicPossess);
            //本地库更新
            ZHClientBlack.service(PublicService.class).updateZHPublic(GodsEye.soul(publicPossess));
        }

        // Success is reported even if the local record was missing or the update failed.
        mCallback.onSuccess(null);
    }

    @Override
    public void onSetDNDFailed(String errMsg) {
        mCallback.onFailed(204006, errMsg);
    }


}
