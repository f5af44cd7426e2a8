/*
 * Runs a public account search and returns the matching page to the caller. Before delivering the
 * list, it passes each result's id, avatar id and avatar URL to AvatarService.fireAvatarUpdate.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.protocol.publicplatform.PublicSearchBroker;

import java.util.List;

public class PublicSearchReq extends PublicSearchBroker {

    private ResultCallback<List<ZHPublic>> callback;

    public PublicSearchReq(long usrId, long publicId,String keyword, int offset, int count, ResultCallback<List<ZHPublic>> callback) {
        super(usrId,publicId, keyword, offset, count);
        this.callback = callback;
    }


    @Override
    public void onPublicSearchFailed(String errCode) {
        // Failures report code 204021, with the server error code appended to a fixed message.
        callback.onFailed(204021, "搜索订阅号失败：" + errCode);
    }

    @Override
    public void onPublicSearchOk(long total, List<ZHPublic> list) {
        // 设置搜索结果的头像
        if (list != null && list.size() > 0) {
            AvatarService service = ZHClientBlack.service(AvatarService.class);
            for (ZHPublic item : list) {
                service.fireAvatarUpdate(item.getId(), item.getAvatarId(), item.getAvatarUrl());
            }
        }
        // A null or empty list skips the avatar step and is still delivered as is; the total count
        // is not passed on.
        callback.onSuccess(list);
    }
}
