package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传会话已读位置
 * <p>
 * The upload counterpart of SyncReadMsgBroker: domain 1 with event 0xa2 for chats, domain 31 with
 * event 0x07 for public accounts, chosen by the first id. Each record is a body
 * CinMessage{H18 target id, H21 version}, the layout of the read-sync notice the server pushes to
 * the user's other devices. The server answers with one header 18 per target id it took.
 */
public abstract class UploadReadMsgBroker extends ZHBroker {
    //非公众号会话使用的事件
    private static final byte EVENT_CHAT_UPLOAD_VERSION = (byte) 0xa2;
    //公众号会话使用的事件
    private static final byte EVENT_PUB_UPLOAD_VERSION = 0x07;

    protected long sequence;
    protected List<ReadSyncInfo> msgs;

    private boolean isPublic;

    /**
     * sequence is the user's own id. The list must not be empty.
     */
    protected UploadReadMsgBroker(long sequence, List<ReadSyncInfo> msgs) {
        this.sequence = sequence;
        this.msgs = msgs;
        isPublic = ZHUtils.isPublicId(msgs.get(0).getTargetId());
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) (isPublic ? 31 : 1));
        request.addHeader(new CinHeader((byte) 13, isPublic ? EVENT_PUB_UPLOAD_VERSION : EVENT_CHAT_UPLOAD_VERSION));
        request.addHeader(new CinHeader((byte) 1, sequence));
        request.addHeader(new CinHeader((byte) 2, sequence));
        for (ReadSyncInfo info : msgs) {
            CinMessage record = new CinMessage((byte) 1);
            record.addHeader(new CinHeader((byte) 18, info.getTargetId()));
            record.addHeader(new CinHeader((byte) 21, info.getVersion()));
            request.addBody(new CinBody(record.toBytes()));
        }
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        List<Long> ids = new ArrayList<>();
        for (CinHeader header : response.getHeaders((byte) 18)) {
            ids.add(header.getInt64());
        }
        onSyncReadMsgOK(sequence, ids);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        // With no response the failure message is null.
        onSyncReadMsgFailed(response == null ? null : response.getErrMsg());
    }

    protected abstract void onSyncReadMsgOK(long sequence, List<Long> msgids);

    protected abstract void onSyncReadMsgFailed(String errInfo);
}
