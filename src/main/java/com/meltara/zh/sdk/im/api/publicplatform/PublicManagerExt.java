/*
 * Extra public-account operations: a per-account message time limit, direct reads of the followed
 * count and the history URL, and fetch and refresh of the recommended list.
 */
package com.meltara.zh.sdk.im.api.publicplatform;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

import java.util.List;

public interface PublicManagerExt {

    void setMsgTimeLimit(long publicId, PublicMsgTimeLimitDef limitDay, ResultCallback<Void> resultCallback);

    /**
     * Returned directly as a Result rather than through a callback.
     */
    Result<Integer> getFollowedSize();

    Result<String> getHistoryUrl();

    /**
     * 获取推荐列表
     */
    void fetchCommendPublicList(ResultCallback<List<IPublic>> resultCallback);

    /**
     * 刷新推荐列表
     */
    void refreshCommendPublicList(ResultCallback<List<IPublic>> resultCallback);

}
