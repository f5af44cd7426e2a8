/*
 * Applies a confirmed receive-message setting to the local public account record. After the server
 * accepts it, the stored record is read, and if the flag differs, a GodsEye-wrapped copy gets the
 * new value, is published, and is then persisted via GodsEye.soul.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.publicplatform.SetPublicReceiveMsgBroker;

import org.meltara.zhaohu.godseye.GodsEye;

class SetPublicReceiveMsgReq extends SetPublicReceiveMsgBroker {

    private long mPublicId;
    private boolean mReceive;
    /**
     * Both reply handlers call this without a null check, so it must be non-null.
     */
    private ResultCallback<Void> mCallback;

    SetPublicReceiveMsgReq(long userId, long publicId, boolean receive, ResultCallback<Void> callback) {
        super(userId, publicId, receive);
        this.mCallback = callback;
        this.mPublicId = publicId;
        this.mReceive = receive;
    }

    @Override
    public void onSetReceiveMsgSuccess() {
        ZHPublic zhPublic = null;
        ZHResult<ZHPublic> queryResult = ZHClientBlack.service(PublicService.class).queryPublicInfo(mPublicId);
        if(queryResult.isSuc()){
            zhPublic = queryResult.result();
        }
        // Equal flags mean there is nothing to change, so there is no publish and no write.
        if(zhPublic!=null
                && mReceive != zhPublic.isReceiveMsg()){
            ZHPublic publicPossess = (ZHPublic) GodsEye.possessOn(zhPublic);
            publicPossess.setReceiveMsg(mReceive);
            GodsEye.global().publish(publicPossess);
            //本地库更新
            ZHClientBlack.service(PublicService.class).updateZHPublic(GodsEye.soul(publicPossess));
        }
        // Reported whether or not a local record existed or the update succeeded.
        mCallback.onSuccess(null);
    }

    @Override
    public void onSetReceiveMsgFailed(String errMsg) {
        mCallback.onFailed(204007, errMsg);
    }


}
