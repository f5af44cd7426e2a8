/*
 * Declares friend operations in two groups. The first seven methods take a ResultCallback, and the
 * remaining eight return a ZHResult and act on friend apply records. Friend ids are longs
 * throughout.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyFrom;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import java.util.List;

public interface FriendService {
    // 非数据库操作接口
    void syncFriendListFromServer(ResultCallback<Void> callback);

    void refreshFriendInfo(long friendId, ResultCallback<ZHUser> callback);

    void addFriend(long friendId, String content, ApplyFrom applyFrom, ResultCallback<Void> callback);

    void removeFriend(long friendId, ResultCallback<Void> callback);

    void agreeFriendApply(long friendId, ResultCallback<Void> callback);

    void updateRemark(long friendId, String remark, ResultCallback<Void> callback);

    void setDnd(long contactId, boolean dnd, ResultCallback<Void> callback);

    ZHResult<Void> insertFriendApply(FriendApply friendApply);

    ZHResult<Void> updateFriendApply(FriendApply friendApply);

    ZHResult<Void> updateFriendApplyAgree(long friendId);

    /**
     * Identifies an apply by target id and direction, the same pair that forms the unique key of
     * the friendApply table.
     */
    ZHResult<FriendApply> queryFriendApply(long targetId, ApplyDirection applyDirection);

    /**
     * Takes limit before offset, the reverse of the order in FavoriteService.getListPaged.
     */
    ZHResult<List<FriendApply>> queryFriendApplyList(FriendQueryParam param, int limit, int offset);

    ZHResult<Integer> queryFriendApplyCount(FriendQueryParam param);

    ZHResult<Void> readAllFriendApply();

    ZHResult<Void> deleteFriendApply(long friendId);
}
