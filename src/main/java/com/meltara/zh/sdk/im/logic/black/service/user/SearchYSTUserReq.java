/*
 * Runs a keyword search for users, capped by searchCount, and forwards the returned list or a
 * failure to the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.user.SearchYSTUserBroker;

import java.util.List;

/**
 * 远程服务接口查用户，搜索场景
 */
class SearchYSTUserReq extends SearchYSTUserBroker {

    private ResultCallback<List<ZHUser>> mCallback;

    SearchYSTUserReq(long userId,
                     String keyword,
                     int searchCount,
                     ResultCallback<List<ZHUser>> resultCallback) {

        // keyword and searchCount go to the broker unchanged.
        super(userId, keyword, searchCount);
        this.mCallback = resultCallback;
    }

    @Override
    protected void onGetCardOk(List<ZHUser> zhUserList) {
        // An empty list is an answer too: the search found nobody.
        mCallback.onSuccess(zhUserList);
    }

    @Override
    protected void onGetCardFailed(byte type) {
        ZLog.D("SearchYSTUserReq get card failed userId = " + userId);
        mCallback.onFailed(205001,"Refresh UserInfo Failed");
    }
}
