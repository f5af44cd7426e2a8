/*
 * Sets the DND switch for one user and one public account. The boolean given at construction is
 * written into header 19 as 1 or 0, and the reply only decides which of the two callbacks runs.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class SetPublicDNDBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;
    private boolean mDND;

    public SetPublicDNDBroker(long uid, long pubId, boolean pushSwitch) {
        mUsrId = uid;
        mPublicId = pubId;
        mDND = pushSwitch;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 10));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));
        requestBuff.addHeader(new CinHeader((byte) 2, mPublicId));
        // true is sent as 1 and false as 0. This is the opposite encoding from
        // SetPublicReceiveMsgBroker, which sends true as 0 in the same header number.
        requestBuff.addHeader(new CinHeader((byte) 19, mDND ? 1L : 0L));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        onSetDNDSuccess();
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // A null response is reported as "Time out". Otherwise getErrMsg is passed on with no
        // fallback.
        onSetDNDFailed(resp != null ? resp.getErrMsg() : "Time out");
    }

    public abstract void onSetDNDSuccess();

    public abstract void onSetDNDFailed(String reason);
}
