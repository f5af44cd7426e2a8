/*
 * Fetches the recommended public account list for a user and forwards the server's result to the
 * callback unchanged; a failure reports code 204001 with the server body as the message.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.publicplatform.PublicRecommendListBroker;

import java.util.List;

class PublicRecommendListReq extends PublicRecommendListBroker {

    private ResultCallback<List<ZHPublic>> mCallback;

    PublicRecommendListReq(long usrId, ResultCallback<List<ZHPublic>> callback) {
        super(usrId);
        mCallback = callback;
    }

    @Override
    public void onGetFocusListFailed(String body) {
        mCallback.onFailed(204001, body);
    }

    @Override
    public void onGetFocusListSuccess(List<ZHPublic> publicInfo) {
        mCallback.onSuccess(publicInfo);
    }
}
