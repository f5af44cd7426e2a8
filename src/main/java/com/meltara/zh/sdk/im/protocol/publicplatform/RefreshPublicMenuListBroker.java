/*
 * Fetches the menu of one public account for a user. createRequest sends the user and account ids.
 * On success, the single reply body is both handed back raw as bgPicData and decoded as a message
 * whose bodies are the menu entries; each entry is filled into a ZHPublicMenu, and the list and
 * the bytes both go to onGetPublicMenuListSuccess.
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
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

public abstract class RefreshPublicMenuListBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;

    public RefreshPublicMenuListBroker(long uid, long pubId) {
        mUsrId = uid;
        mPublicId = pubId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 3));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));
        requestBuff.addHeader(new CinHeader((byte) 2, mPublicId));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        List<ZHPublicMenu> result = new ArrayList<>();

        // bgPicData stays null when the response has no body, and the success callback then
        // receives null together with an empty list.
        byte[] bgPicData = null;
        CinBody body = resp.getBody();
        if (body != null) {
            // The raw bytes given to the callback are the whole body value, the same bytes that
            // are parsed as the menu message below.
            bgPicData = body.getValue();

            if (bgPicData != null) {
                CinMessage msg = CinHelper.parseMsgFromBody(body);

                ZHPublicMenu tmp;
                // Cells that are null or have a null value are logged and skipped, so the list
                // keeps body order minus those cells.
                for (CinBody cellBody : msg.getBodys()) {
                    if ((cellBody != null) && (cellBody.getValue() != null)) {
                        CinMessage cellMsg = CinHelper.parseMsgFromBody(cellBody);
                        tmp = new ZHPublicMenu();
                        tmp.parseFromMsg(cellMsg);
                        result.add(tmp);
                    } else {
                        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                                .content("解析消息体时消息体为空或者消息体值为空"));
                    }
                }
            }else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                        .content("解析消息体时消息体为空或者消息体值为空"));
            }
        }

        // Success is reported whenever the reply was OK, even if no menu entry could be read.
        onGetPublicMenuListSuccess(result, bgPicData);
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // The reason comes from getErrMsg, falling back to header 19's string and then to an empty
        // string. A null response leaves the reason null.
        String errMsg = null;
        if(resp != null) {
            errMsg = resp.getErrMsg();
            if(errMsg == null){
                if(resp.getHeader((byte) 19) != null) {
                    errMsg = resp.getHeader((byte) 19).getString();
                }else{
                    errMsg = "";
                }
            }
        }

        onGetPublicMenuListFailed(errMsg);
    }

    public abstract void onGetPublicMenuListSuccess(List<ZHPublicMenu> menuList, byte[] bgPicData);

    public abstract void onGetPublicMenuListFailed(String reason);
}
