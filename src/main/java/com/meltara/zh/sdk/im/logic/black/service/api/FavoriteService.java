/*
 * Declares favorite message storage and server sync. Methods that return ZHResult work on local
 * entries addressed by string ids or server ids. whetherSyncWithServer, pullFavoriteMsg and
 * pushFavoriteMsg report through callbacks, and isFavoriteSync answers with a plain boolean.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;

import java.util.List;

public interface FavoriteService {

    boolean isFavoriteSync();

    ZHResult<Void> fastInsertOrUpdate(List<ZHFavoriteMsg> favoriteMsgs);

    ZHResult<Void> fastUpdateSync(List<String> favoriteMsgList);

    ZHResult<Void> fastRemoveMsg(List<String> serverIds);

    ZHResult<Void> updateFavoriteMsg(ZHFavoriteMsg favoriteMsg);

    ZHResult<Void> insertMsg(ZHFavoriteMsg favoriteMsg, long userId);

    /**
     * Takes the same arguments as insertMsg but returns nothing.
     */
    void updateMsg(ZHFavoriteMsg favoriteMsg, long userId);

    ZHResult<Boolean> messageSynced(String serverId);

    ZHResult<List<ZHFavoriteMsg>> getFavoriteMsgList();

    ZHResult<ZHFavoriteMsg> queryFavoriteMsgById(String id);

    /**
     * Takes offset before limit, the reverse of the order in FriendService.queryFriendApplyList.
     */
    ZHResult<List<ZHFavoriteMsg>> getListPaged(int offset, int limit);

    void whetherSyncWithServer(ResultCallback<Void> callback);

    ZHResult<List<ZHFavoriteMsg>> getNotSyncList(int limit);

    ZHResult<Integer> getNotSyncFavListSize();

    ZHResult<List<ZHFavoriteMsg>> getAllNotSyncFavList();

    void pullFavoriteMsg(String lastMsgId, ResultCallback<Void> callback);

    void pushFavoriteMsg(List<ZHFavoriteMsg> favMsgs, ResultCallback<Void> callback);
}
