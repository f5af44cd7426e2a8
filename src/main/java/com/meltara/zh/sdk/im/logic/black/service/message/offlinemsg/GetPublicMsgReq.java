/*
 * Fetches offline messages from public accounts and acknowledges them in a get-then-clear loop.
 * start sends a GetMsgBroker. onGetMsgOk dispatches the batch, drops the sequence numbers of
 * messages the dispatcher returned, and sends a ClearMsgBroker; a successful clear fetches again
 * while the last get reported more. The last clear lists are kept so a failed clear can be resent
 * unchanged, and a repeat of the same list ends the loop. Get and clear failures with code 1 or 3
 * are retried once each; other failures go straight to the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IPublicHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgDispatcher;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.offlinemsg.GetPublicMsgBroker;

import java.util.List;
import java.util.Map;

public class GetPublicMsgReq extends GetPublicMsgBroker {
    /**
     * Each of the get and clear steps may be resent at most this many times over the whole
     * request, since neither counter below is ever reset.
     */
    private static final int retryMaxCount = 1;
    private int curCountGet = 0;
    private int curCountClr = 0;

    private long userId;
    private ResultCallback<Void> callback;

    /**
     * hasMore from the latest get, read by onClearMsgOk to decide whether to fetch again.
     */
    private boolean hasNext = false;
    /**
     * Sequence lists sent in the latest clear; reused on a clear retry and compared with the next
     * delivery list.
     */
    private List<Long> clrSeqList;
    private List<Long> errSeqList;

    GetPublicMsgReq(long userId, ResultCallback<Void> callback) {
        this.userId = userId;
        this.callback = callback;
    }

    public void start(){
        sendRequest(new GetMsgBroker(userId));
    }

    @Override
    public void onGetMsgEmpty() {
        callback.onSuccess(null);
    }

    @Override
    public void onGetMsgFailed(int code) {
        boolean retry = code == 1 || code == 3;
        if (retry && curCountGet < retryMaxCount) {
            curCountGet++;
            sendRequest(new GetMsgBroker(userId));
        } else {
            callback.onFailed(201076, "\u8ba2\u9605\u53f7\u79bb\u7ebf\u6d88\u606fGetMsg\u5931\u8d25\uff01");
        }
    }

    @Override
    public void onSesInfo(List<IEntityDetail> infos) {
        for (IEntityDetail sesInfo : infos) {
            ServiceRouter.getHandler(IPublicHandler.class).onInfo(sesInfo);
        }
    }

    @Override
    public void onUnFollow(List<Long> publicIds) {
        if (!publicIds.isEmpty()) {
            for (Long id : publicIds) {
                ServiceRouter.getHandler(IPublicHandler.class).onPublicUnFollow(id);
            }
        }
    }

    @Override
    public void onUndoMsg(Map<Long, List<String>> map) {
        if (map.size() > 0) {
            for (Long publicId : map.keySet()) {
                for (String clientMsgID : map.get(publicId)) {
                    // Each withdrawn message is reported with the public account id and 0 as the
                    // second id.
                    ServiceRouter.getHandler(IChatMsgHandler.class).onMsgUndo(publicId, 0L, clientMsgID);
                }
            }
        }
    }

    @Override
    public void onGetMsgOk(boolean hasMore, Map<String, Long> key2Seq, List<Msg> msgs, List<Long> deliverSeqs, List<Long> ackFailedSeqs) {
        this.hasNext = hasMore;

        // 清空已成功下发的信息
        List<String> clientMsgIds = MsgDispatcher.onMsg(hasMore, msgs);
        if (clientMsgIds != null) {
            for (String clientMsgId : clientMsgIds) {
                // key2Seq maps a client message id to its sequence number; the Long argument makes
                // this remove(Object), deleting that number rather than an index.
                deliverSeqs.remove(key2Seq.get(clientMsgId));
            }
        }

        // 当前需要清空的消息序列号与历史清空序列号是否相同
        if (isSameList(this.clrSeqList, deliverSeqs)) {
            callback.onSuccess(null);
        } else {
            this.clrSeqList = deliverSeqs;
            this.errSeqList = ackFailedSeqs;
            sendRequest(new ClearMsgBroker(userId, deliverSeqs, ackFailedSeqs));
        }
    }

    private boolean isSameList(List<Long> list1, List<Long> list2) {
        // Compares only size and the first and last elements, so [5,6,7] and [5,9,7] count as the
        // same. A null on either side is never the same, so the first clear always goes out.
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }

        int size = list1.size();
        if (size <= 0) {
            return true;
        } else if (size == 1) {
            return list1.get(0).equals(list2.get(0));
        } else {
            return list1.get(0).equals(list2.get(0)) && list1.get(size - 1).equals(list2.get(size - 1));
        }
    }

    @Override
    public void onClearMsgOk() {
        if (hasNext) {
            sendRequest(new GetMsgBroker(userId));
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onClearMsgFailed(int code) {
        boolean retry = code == 1 || code == 3;
        if (retry && curCountClr < retryMaxCount) {
            curCountClr++;
            sendRequest(new ClearMsgBroker(userId, clrSeqList, errSeqList));
        } else {
            callback.onFailed(201076, "\u8ba2\u9605\u53f7\u79bb\u7ebf\u6d88\u606fClearMsg\u5931\u8d25\uff01");
        }
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
