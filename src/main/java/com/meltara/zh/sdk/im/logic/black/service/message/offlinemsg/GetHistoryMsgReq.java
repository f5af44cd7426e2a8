/*
 * Pulls message history for a user and peer id in pages through SystemService and reports the
 * earliest message time reached to the callback. start sends the first page request. Each reply
 * either dispatches the batch and chains another request or finishes the callback, with index
 * carrying the running dedup offset from page to page.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IGroupHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IUserHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgDispatcher;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.model.info.GroupDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.UserDetail;
import com.meltara.zh.sdk.im.protocol.message.offlinemsg.GetHistoryMsgBroker;

import java.util.List;

public class GetHistoryMsgReq extends GetHistoryMsgBroker {
    private ResultCallback<Long> callback;

    private long userId;
    private long peerId;
    private long earlyTime;
    private int count;
    /**
     * Running sum of dedupCount over every page, sent with each request; the first page goes out
     * with 0.
     */
    private int index = 0;

    public GetHistoryMsgReq(long userId, long peerId, long earlyTime, int count, ResultCallback<Long> callback) {
        this.userId = userId;
        this.callback = callback;
        this.peerId = peerId;
        this.earlyTime = earlyTime;
        this.count = count;
    }

    public void start(){
        sendRequest(new GetMsgBroker(userId,peerId,earlyTime,count,index));
    }

    @Override
    public void onGetMsgEmpty() {
        // No history at all reports 0 as the earliest time.
        callback.onSuccess(0L);
    }

    @Override
    public void onGetMsgFailed(int code) {
        // The server's failure code is not passed on; every failure reports the same fixed error
        // code.
        callback.onFailed(201075, "\u5386\u53f2\u6d88\u606f\u540c\u6b65\u5931\u8d25\uff01");
    }

    @Override
    public void onSesInfo(List<IEntityDetail> infos) {
        for (IEntityDetail sesInfo : infos) {
            // User details go to the user handler and group details to the group handler; any
            // other detail type is skipped.
            if (sesInfo instanceof UserDetail) {
                ServiceRouter.getHandler(IUserHandler.class).onInfo(sesInfo);
            } else if (sesInfo instanceof GroupDetail) {
                ServiceRouter.getHandler(IGroupHandler.class).onInfo(sesInfo);
            }
        }
    }

    @Override
    public void onGetMsgOk(boolean hasMore, List<Msg> msgs, int dedupCount, long earliestMsgTime) {
        index += dedupCount;

        MsgDispatcher.onMsg(hasMore, msgs);

        // Paging goes on only when peerId is zero or negative and the last batch was non-empty, so
        // hasMore on an empty batch cannot loop. Example: index 0 and dedupCount 3 give a next
        // request from earliestMsgTime with count 0 and index 3.
        if (hasMore && peerId <= 0 && msgs.size() > 0) {
            sendRequest(new GetMsgBroker(userId, peerId, earliestMsgTime, 0, index));
        } else {
            callback.onSuccess(earliestMsgTime);
        }
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
