/*
 * Fetches the details of one public account for a user and routes the result to one of three
 * callbacks. A reply body is parsed into a ZHPublic, and the account counts as found only if its
 * id is positive. A failed reply is split by status code: -126 goes to not-exist, and everything
 * else goes to failure.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class RefreshPublicInfoBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;

    public RefreshPublicInfoBroker(long uid, long pubId) {
        mUsrId = uid;
        mPublicId = pubId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 8));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));
        requestBuff.addHeader(new CinHeader((byte) 2, mPublicId));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        ZHPublic hotPublic = new ZHPublic();

        CinBody body = resp.getBody();
        if(body != null) {
            // Without a body, the ZHPublic keeps whatever id its constructor gives, and that id
            // alone decides the branch below.
            hotPublic.parseFromMsg(CinHelper.parseMsgFromBody(body));
        }
        // An id of 0 or below is treated as a failure, and the id is put into the reason text; for
        // example, an id of 0 gives a reason ending in 0.
        if (hotPublic.getId() <= 0){
            onGetPublicInfoFailed("解析出的订阅号ID为" + hotPublic.getId());
        }else {
            onGetPublicInfoSuccess(hotPublic);
        }

    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        String errMsg = null;

        boolean notExist = false;
        if(resp != null) {
            // The reason is getErrMsg, or header 19's string when getErrMsg returns null. It stays
            // null when neither is present, or when the response is null.
            errMsg = resp.getErrMsg();
            if(errMsg == null){
                CinHeader errHeader = resp.getHeader((byte) 19);
                if (errHeader != null) {
                    errMsg = errHeader.getString();
                }
            }
            // Only status -126 routes to onGetPublicInfoNotExist. A null response leaves notExist
            // false, so it goes to onGetPublicInfoFailed with a null reason.
            notExist = resp.getStatusCode() == -126;
        }

        if(notExist) {
            onGetPublicInfoNotExist(errMsg);
        } else {
            onGetPublicInfoFailed(errMsg);
        }
    }

    public abstract void onGetPublicInfoSuccess(ZHPublic tmpPublic);

    public abstract void onGetPublicInfoFailed(String reason);
    /**
     * 对端订阅号不存在，错误值为-126
     *
     * @param reason
     */
    public abstract void onGetPublicInfoNotExist(String reason);
}
