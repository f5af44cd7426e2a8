/*
 * Fetches one page of the full public account list. start sends a list request built from the
 * stored user id and page index through SystemService. The reply arrives in onPublicListOk, which
 * fires an avatar update for each account in the page before handing the list and the more-pages
 * flag to the caller, or in onPublicListFailed.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.publicplatform.TotalPublicListByPageBroker;

import java.util.List;

public class TotalPublicListByPageReq extends TotalPublicListByPageBroker {

    /**
     * The page position is passed unchanged into the request, and the constructor always
     * overwrites the 0 initializer.
     */
    private int index = 0;
    private long userId;
    private ResultCallback<RefreshResult> callback;

    public TotalPublicListByPageReq(long userId, int index, ResultCallback<RefreshResult> callback) {
        this.userId = userId;
        this.index = index;
        this.callback = callback;
    }

    public void start() {
        sendRequest(new TotalPublicListBroker(userId,index));
    }

    /**
     * 远程更新完成订阅号列表
     * @param hasMore 是否有更多数据
     */
    @Override
    public void onPublicListOk(List<ZHPublic> list, boolean hasMore) {
        // Null or empty pages skip the avatar loop, but the list, possibly null, still goes to the
        // caller.
        if(list != null
                && list.size()>0){
            AvatarService as = ZHClientBlack.service(AvatarService.class);
            for(ZHPublic p : list){
                as.fireAvatarUpdate(p.getId(), p.getAvatarId(), p.getAvatarUrl());
            }
        }
        callback.onSuccess(new RefreshResult(hasMore, list));
    }

    /**
     * 获取订阅号列表失败
     */
    @Override
    public void onPublicListFailed() {
        callback.onFailed(204001,"查询订阅号列表失败");
    }


    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }
}
