/*
 * Fetches a list of public accounts for one user and delivers it as ZHPublic objects.
 * createRequest sends only the user id. The reply is read as one outer body that is itself an
 * encoded message, and each of that message's bodies is one account; onResponseOk unwraps both
 * levels before calling onGetFocusListSuccess.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

public abstract class PublicRecommendListBroker extends ZHBroker {
    private long mUsrId;

    public PublicRecommendListBroker(long uid) {
        mUsrId = uid;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 14));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        List<ZHPublic> result = new ArrayList<>();

        // A missing outer body, or one with a null value, is not logged, and the method still
        // reports success with an empty list.
        CinBody body = resp.getBody();
        if((body != null) && (body.getValue() != null)) {
            CinMessage msg = CinHelper.parseMsgFromBody(body);
            if(msg != null) {
                ZHPublic tmpPublic;
                for (CinBody cellBody : msg.getBodys()) {
                    if ((cellBody != null) && (cellBody.getValue() != null)) {
                        tmpPublic = new ZHPublic();
                        // Each non-empty cell is decoded into a message and filled into a new
                        // ZHPublic by parseFromMsg. Null or empty cells are logged and left out of
                        // the list.
                        tmpPublic.parseFromMsg(CinHelper.parseMsgFromBody(cellBody));
                        result.add(tmpPublic);
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                .content("解析订阅号列表接口返回时有body为空"));
                    }
                }
            } else {
                ZhLog.error( ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                        .content("解析订阅号列表接口返回时没有body"));
            }
        }

        onGetFocusListSuccess(result);
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // A null response is reported as "Time out". Otherwise the server's error message is
        // passed on unchanged.
        onGetFocusListFailed(resp != null ? resp.getErrMsg() : "Time out");
    }

    /**
     *
     * @param pub 可能为空
     */
    public abstract void onGetFocusListSuccess(List<ZHPublic> pub);

    public abstract void onGetFocusListFailed(String reason);
}
