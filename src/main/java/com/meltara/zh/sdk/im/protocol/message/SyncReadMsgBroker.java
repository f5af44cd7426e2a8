/*
 * Asks the server for read positions of a set of conversations and turns the reply into
 * ReadSyncInfo entries. The first id in the list decides whether the public-account or the chat
 * variant of the request is built. Each id is sent as its own header, and each reply body is
 * parsed as an inner message holding one id and sequence.
 */
package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onSuccess and onFailed; one of them is called per response.
 */
public abstract class SyncReadMsgBroker extends ZHBroker {
    //非公众号会话使用的事件
    private static final byte EVENT_CHAT_GET_VERSION = (byte)0xa3;
    //公众号会话使用的事件
    public static final byte EVENT_PUB_GET_VERSION = 0x06;

    protected long from;
    protected List<Long> data;

    //数据是否为公众号
    private boolean isPublic;

    /**
     * Data must hold at least one id, since get(0) is read here. Only that first id is classified,
     * so a mixed list is sent entirely under the first id's variant.
     */
    protected SyncReadMsgBroker(long from, List<Long> data) {
        this.from = from;
        this.data = data;

        isPublic = ZHUtils.isPublicId(data.get(0));
    }

    @Override
    public CinRequest createRequest() {
        int domain = isPublic ? 31 : 1;
        // The chat event 0xa3 becomes -93 as a byte, and the int copy keeps -93, so the byte cast
        // on the header restores the same 0xa3 bits.
        int event = isPublic ? EVENT_PUB_GET_VERSION : EVENT_CHAT_GET_VERSION;

        CinRequest cinRequest = new CinRequest((byte) domain);
        cinRequest.addHeader(new CinHeader((byte) 13, (byte) event));
        // The same id goes into both header 1 and header 2. Ids are added as repeated header 18
        // entries in list order, with duplicates kept.
        cinRequest.addHeader(new CinHeader((byte) 1, from));
        cinRequest.addHeader(new CinHeader((byte) 2, from));
        for (long tid : data) {
            cinRequest.addHeader(new CinHeader((byte) 18, tid));
        }

        return cinRequest;
    }

    @Override
    public void onResponseOk(CinResponse cinResponse) {
        List<ReadSyncInfo> infos = new ArrayList<>();

        if (cinResponse.getBodys() != null) {
            for (CinBody body : cinResponse.getBodys()) {
                if (body == null || body.getValue() == null) {
                    continue;
                }

                CinMessage innerCinMessage = CinHelper.parseMsgFromBody(body);
                if (innerCinMessage == null) {
                    continue;
                }
                long tid = innerCinMessage.getLong((byte) 18);
                long seq = innerCinMessage.getLong((byte) 21);
                // Entries with a non-positive id or sequence are dropped. For example, a body with
                // id 5 and no header 21 contributes nothing.
                if (tid > 0 && seq > 0) {
                    infos.add(new ReadSyncInfo(tid, seq));
                }
            }
        } else {
            // A reply without bodies is only logged and still counts as success, so onSuccess
            // receives an empty list.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                    .content("解析设置会话状态接口返回时没有body"));
        }

        onSuccess(infos);
    }

    protected abstract void onSuccess(List<ReadSyncInfo> infos);

    @Override
    public void onRespNotOk(byte respCode, CinResponse cinResponse) {
        // A null response gives onFailed a null message.
        onFailed(cinResponse == null ? null : cinResponse.getErrMsg());
    }

    protected abstract void onFailed(String respMessage);
}
