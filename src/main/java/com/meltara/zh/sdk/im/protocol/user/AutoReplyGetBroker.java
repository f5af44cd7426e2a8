/*
 * Builds a type-97 request asking for one user's auto-reply status. The response hooks route every
 * outcome to one of two abstract callbacks, onGetOk with the status or onGetFailed, which
 * subclasses supply.
 */
package com.meltara.zh.sdk.im.protocol.user;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 查询自动回复请求
 * <p>
 * <p>
 * 查询自动回复响应
 */
public abstract class AutoReplyGetBroker extends ZHBroker {


    protected long userId;


    protected AutoReplyGetBroker(long aUserId) {
        this.userId = aUserId;

    }

    @Override
    public CinRequest createRequest() {

        CinRequest request = new CinRequest((byte) 97);

        // Header 13 carries 2 here, while AutoReplySetBroker sends 1 on the same request type 97.
        request.addHeader(new CinHeader((byte) 13, (byte) 2));
        request.addHeader(new CinHeader((byte) 1, userId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // 头部 19 为自动回复状态
        if(response.containsHeader((byte) 19)){
            // An OK reply without header 19 still counts as failure; the 64-bit value is narrowed
            // to int by the cast.
            onGetOk((int) response.getHeader((byte) 19).getInt64());
        }else{
            onGetFailed();
        }
    }

    @Override
    public void onRespNotOk(byte respcode, CinResponse response) {
       onGetFailed();
    }


    protected abstract void onGetOk(int status);

    protected abstract void onGetFailed();
}
