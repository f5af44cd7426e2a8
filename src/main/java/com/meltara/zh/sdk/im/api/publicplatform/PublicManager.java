/*
 * Callback-based API for public accounts: following, message receiving and do-not-disturb toggles,
 * paging through the followed list, account info, menus, and search. Each operation reports its
 * outcome through a ResultCallback, except the two observe methods, which return an Observation.
 * Paired refresh and fetch methods exist for the followed list, account info and menus. The
 * followed list pages by an account-ID cursor, the full list by page number, and search by offset.
 */
package com.meltara.zh.sdk.im.api.publicplatform;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;

import java.util.List;

public interface PublicManager {

    /**
     * isFollow true follows the account and false unfollows it; the callback carries no value.
     */
    void follow(long publicId, boolean isFollow, ResultCallback<Void> resultCallback);

    /**
     * 设置是否接收公众号消息
     */
    void setReceiveMsg(long publicId, boolean isReceiveMsg, ResultCallback<Void> resultCallback);

    void setDND(long publicId, boolean isDnd, ResultCallback<Void> resultCallback);

    /**
     * 刷新已关注的公众列表
     */
    void refreshFollowedPublicList(ResultCallback<Integer> resultCallback);

    /**
     * 获取已关注的公众列表
     *
     * @param lastPublicId 上一页最后一个公众号id，0从头开始
     * @param pageSize 每页个数
     */
    void fetchFollowedPublicList(long lastPublicId, int pageSize, ResultCallback<List<IPublic>> resultCallback);

    /**
     * Emits batches of PublicChangeResult, each naming an account and whether it was followed or
     * unfollowed.
     */
    Observation<List<PublicChangeResult>> observeFollowedPublicListChange();

    /**
     * 刷新公众号信息
     */
    void refreshPublicInfo(long id, ResultCallback<IPublic> resultCallback);

    /**
     * 获取公众号信息
     */
    void fetchPublicInfo(long id, ResultCallback<IPublic> resultCallback);

    /**
     * Scoped to the single account identified by id.
     */
    Observation<IPublic> observePublicInfoUpdate(long id);

    /**
     * 刷新公众号菜单
     */
    void refreshPublicMenu(long id, ResultCallback<List<IPublicMenu>> resultCallback);

    /**
     * 获取公众号菜单
     */
    void fetchPublicMenu(long id, ResultCallback<List<IPublicMenu>> resultCallback);

    /**
     * 发送菜单消息
     */
    void sendMenuMsg(long id, IPublicMenu publicMenu, ResultCallback<Void> resultCallback);

    /**
     * Pages by page number rather than by ID cursor; RefreshResult.hasNext tells whether a further
     * page exists.
     */
    void refreshTotalPublicList(int page, ResultCallback<RefreshResult> resultCallback);

    /**
     * Offset-based paging: offset and pageSize select the window of matches for keyword.
     */
    void searchPublic(String keyword, int offset, int pageSize, ResultCallback<List<IPublic>> resultCallback);

}
