/*
 * Static entry points for user requests. Each method wraps its arguments and the caller's callback
 * in a request object and passes it to SystemService.sendRequest. Results reach the caller only
 * through the callback, never as a return value.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.List;

public class UserWorker {

    /**
     * Marked deprecated; takeODCCard has the same signature but sends a TakeYSTCardReq instead.
     */
    @Deprecated
    public static void takeCard(long toId, long selfId, ResultCallback<ZHUser> callback) {
        sendRequest(new TakeCardReq(toId, selfId, callback));
    }

    public static void takeODCCard(long toId, long selfId, ResultCallback<ZHUser> callback) {
        sendRequest(new TakeYSTCardReq(toId, selfId, callback));
    }

    public static void searchYSTUser(long selfId, String keyword, int searchCount, ResultCallback<List<ZHUser>> callback) {
        sendRequest(new SearchYSTUserReq(selfId, keyword, searchCount, callback));
    }

    public static void forcePcOffline(long selfId, long targetId, ResultCallback<Void> callback) {
        sendRequest(new ForcePcOfflineReq(selfId, targetId, callback));
    }

    /**
     * Batch fetch; the callback gets a UserInfoReqResult that separates found users from failed
     * ids.
     */
    public static void takeManyCard(long selfId, List<String> userIds, ResultCallback<UserInfoReqResult> callback) {
        sendRequest(new TakeManyCardReq(selfId, userIds, callback));
    }

    public static void setAutoReplyStatus(long selfId, int status, ResultCallback<Void> callback) {
        sendRequest(new AutoReplySetReq(selfId, status, callback));
    }

    public static void getAutoReplyStatus(long selfId, ResultCallback<Integer> callback) {
        sendRequest(new AutoReplyGetReq(selfId, callback));
    }

    public static void updateSelfPortrait(long selfId, String cookie, long portraitID, String fileId, String gatewayUrl, ResultCallback<Void> callback) {
        sendRequest(new UpdatePortraitReq(selfId, cookie, portraitID, fileId, gatewayUrl, callback));
    }

    /**
     * The nickname is applied locally only after the server confirms the change, inside
     * UpdateNickNameReq.
     */
    public static void updateSelfName(long selfId, String toName, ResultCallback<Void> callback) {
        sendRequest(new UpdateNickNameReq(selfId, toName, callback));
    }

    /**
     * Every public method goes through here. A null request is dropped without sending, but the
     * constructors above never yield null.
     */
    private static void sendRequest(ZHBroker request) {
        if (request != null) {
            ZHClientBlack.service(SystemService.class).sendRequest(request);
        }
    }

}
