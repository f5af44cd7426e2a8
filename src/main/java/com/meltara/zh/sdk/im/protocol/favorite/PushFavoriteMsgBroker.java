/*
 * Uploads a batch of local favorite changes for one user and reports which ids were sent as
 * removals and which as additions. createRequest wraps each ZHFavoriteMsg in two nested messages,
 * then trims the batch until the encoded request is under 65536 bytes. onResponseOk reads back the
 * trimmed cinBodies list, so createRequest must run first, and only the items actually sent are
 * reported.
 */
package com.meltara.zh.sdk.im.protocol.favorite;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏消息
 *
 */
public abstract class PushFavoriteMsgBroker extends ZHBroker {
    /**
     * Sent in header 13; the pull broker uses 0x22 there.
     */
    private static final int EVENT_PUSH_MESSAGE = 0x21;
    private static final int MAX_MESSAGE_CAPACITY = 65536;

    private long mUserId;
    /**
     * Filled by createRequest and read by onResponseOk; after trimming it holds just the bodies
     * that were sent.
     */
    private ArrayList<CinBody> cinBodies;

    private List<ZHFavoriteMsg> msgList;

    public PushFavoriteMsgBroker(List<ZHFavoriteMsg> msgList, long userId) {
        this.msgList = msgList;
        this.mUserId = userId;
    }

    @Override
    public CinRequest createRequest() {
        cinBodies = new ArrayList<CinBody>();
        CinRequest requestFav = new CinRequest((byte) 6);
        requestFav.addHeader(new CinHeader((byte) 13, (long) EVENT_PUSH_MESSAGE));
        requestFav.addHeader(new CinHeader((byte) 1, mUserId));
        int advance = msgList.size();
        for (int i = 0; i < advance; i++) {
            ZHFavoriteMsg favoriteMsg = msgList.get(i);
            // The outer message carries status (header 10) and favorite id (header 18); the inner
            // one carries the date (header 4) and the upload bytes, the same nesting the pull
            // broker parses.
            CinMessage favoriteChild = new CinMessage((byte) 6);
            favoriteChild.addHeader(new CinHeader((byte) 10, favoriteMsg.getStatus()));
            favoriteChild.addHeader(new CinHeader((byte) 18, favoriteMsg.getId()));

            CinMessage msgChild = new CinMessage((byte) 6);
            msgChild.addHeader(new CinHeader((byte) 4, favoriteMsg.getDateTime()));
            msgChild.addBody(favoriteMsg.getUploadValueBytes());
            favoriteChild.addBody(new CinBody(msgChild.toBytes()));
            cinBodies.add(new CinBody(favoriteChild.toBytes()));
        }
        //对包体进行减半处理，保证包体数据小于最大限值
        while (advance > 0) {
            requestFav.setBodys(cinBodies);
            // Each oversized pass removes half the remaining bodies, rounded down, from the end:
            // 10 bodies leave 5, then 3, 2 and 1. With one body left, advance becomes 0 and the
            // loop ends keeping it whatever its size. With an empty msgList the loop never runs
            // and no bodies are set.
            if (requestFav.toBytes().length < MAX_MESSAGE_CAPACITY) {
                break;
            }
            advance = cinBodies.size() / 2;
            for (int i = 0; i < advance; i++) {
                cinBodies.remove(cinBodies.size() - 1);
            }
        }
        return requestFav;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        String requestId = response.getString((byte) 21);
        List<String> removeIds = new ArrayList<String>();
        List<String> addIds = new ArrayList<String>();

        for (CinBody cinBody : cinBodies) {
            CinMessage cinMessage = CinHelper.parseMsgFromBody(cinBody);
            // Status 3 counts as a removal, the status the pull broker gives revoked items; any
            // other status counts as an addition. createRequest always adds headers 10 and 18, so
            // both are read directly.
            long status = cinMessage.getHeader((byte) 10).getInt64();
            if(status == 3){
                removeIds.add(cinMessage.getHeader((byte) 18).getString());
            }else {
                addIds.add(cinMessage.getHeader((byte) 18).getString());
            }
        }
        onPushFavoriteMsgOK(requestId,removeIds,addIds);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        // A null response gives a null description, where the pull broker passes an empty string.
        onPushFavoriteMsgFailed(response == null ? null : response.getErrMsg());
    }

    /**
     * 请求收藏消息操作成功
     *
     * @param requestId 客户端标识
     * @param removeIds 收藏id列表
     * @param addIds     收藏id列表
     */
    protected abstract void onPushFavoriteMsgOK(String requestId, List<String> removeIds,List<String>addIds);

    /**
     * 请求收藏消息操作失败
     *
     * @param desc 失败原因
     */
    protected abstract void onPushFavoriteMsgFailed(String desc);
}
