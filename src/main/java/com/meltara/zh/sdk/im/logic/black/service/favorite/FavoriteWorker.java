/*
 * Static entry points for favorite sync. Each method wraps its arguments and callback in a request
 * object and passes it to the system service's sendRequest. Results therefore arrive later through
 * that request's handlers, not as return values.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.List;

/**
 * 定义要给服务端发送消息的具体实现
 */
public class FavoriteWorker {
    /**
     * 增量同步列表
     */
    public static void pushFavoriteMsg(List<ZHFavoriteMsg> modifyList, long userId, ResultCallback<Void> callback){
        PushFavoriteMsgReq req = new PushFavoriteMsgReq(modifyList, userId, callback);
        sendRequest(req);
    }

    /**
     * 拉取历史记录（增量同步）
     */
    public static void pullFavoriteMsg(String lastMsgId, long userId, ResultCallback<PullFavoriteInfo> callback){
        PullFavoriteMsgReq req = new PullFavoriteMsgReq(lastMsgId, userId, callback);
        sendRequest(req);
    }

    /**
     * Both public methods go through here. The service is looked up on each call instead of being
     * kept in a field.
     */
    private static void sendRequest(ZHBroker req){

        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }
}
