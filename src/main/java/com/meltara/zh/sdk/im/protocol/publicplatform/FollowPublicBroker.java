/*
 * Builds a follow or unfollow request for one user and one public account, and turns the reply
 * into one of two abstract callbacks that a subclass implements. The constructor fixes the ids and
 * the flag, createRequest writes them into headers, an OK reply goes to onFollowSuccess, and any
 * other outcome goes to onFollowFailed.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class FollowPublicBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;
    private boolean mFollow;

    public FollowPublicBroker(long uid, long pubId, boolean follow) {
        mUsrId = uid;
        mPublicId = pubId;
        mFollow = follow;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 5));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));
        requestBuff.addHeader(new CinHeader((byte) 2, mPublicId));
        // The boolean travels as a 64-bit number: true is sent as 1L and false as 0L.
        requestBuff.addHeader(new CinHeader((byte) 10, mFollow ? 1L : 0L));

        // The channel id is read from GlobalConf each time a request is built, not when the broker
        // is constructed.
        requestBuff.addHeader(new CinHeader((byte) 32, GlobalConf.CHANNEL_ID));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        long illegalFlag = 0;
        // A missing header 9 is not an error: success is still reported, with illegalFlag 0.
        CinHeader idHeader = resp.getHeader((byte) 9);
        if(idHeader != null)
            illegalFlag = idHeader.getInt64();

        onFollowSuccess(illegalFlag);
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // A null response gives the fixed reason "Time out". Otherwise getErrMsg is passed on as
        // it is, with no header-19 fallback.
        onFollowFailed(resp != null ? resp.getErrMsg() : "Time out");
    }

    public abstract void onFollowSuccess(long illegalFlag);

    public abstract void onFollowFailed(String reason);
}
