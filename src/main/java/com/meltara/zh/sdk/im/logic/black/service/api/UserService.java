/*
 * Declares user and contact operations on ZHUser records. Local inserts, updates and lookups by id
 * or open id return a ZHResult, while auto-reply, search, self-profile updates and refreshes
 * report through a ResultCallback. Ids are long values and open ids are strings, and the
 * map-returning lookups key their maps by whichever of the two they take.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserService {
    /**
     * Takes any Collection of ids, whereas getUserMapByIds takes a List; both return maps keyed by
     * id.
     */
    ZHResult<Map<Long, ZHUser>> queryByUserIds(Collection<Long> ids);

    void getAutoReplyStatus(long userId, ResultCallback<Boolean> callback);

    void setAutoReplyStatus(long userId, boolean autoReply, ResultCallback<Void> callback);

    ZHResult<Void> insertOrReplaceZHUser(ZHUser zhUser);

    ZHResult<Void> insertZHUserList(List<ZHUser> zhUserList);

    ZHResult<Map<String, ZHUser>> getUserMapByOpenIds(List<String> oids);

    ZHResult<Map<Long, ZHUser>> getUserMapByIds(List<Long> ids);

    ZHResult<List<ZHUser>> getContactsByOpenIds(List<String> openIds);

    ZHResult<Void> updateZHUser(ZHUser zhUser);

    ZHResult<Void> updateRelation(long id, UserRelation relation);

    void searchYSTUser(String keyword, int searchCount, ResultCallback<List<ZHUser>> callback);

    ZHResult<Void> updateRemark(long id, String newRemark);

    void updateSelfPortrait(String newPortrait, ResultCallback<Void> callback);

    void updateSelfName(String newName, ResultCallback<Void> callback);

    ZHResult<Void> updateMsgSet(long id, int msgSet);

    void refreshZHUserInfo(String openId, long id, ResultCallback<ZHUser> callback);

    void refreshODCZHUserInfo(long id, ResultCallback<ZHUser> callback);

    /**
     * Batch form of refreshZHUserInfo that takes open ids only and delivers a UserInfoReqResult
     * instead of a single ZHUser.
     */
    void refreshZHUserInfos(List<String> openIds, ResultCallback<UserInfoReqResult> callback);

    ZHResult<ZHUser> queryZHUserById(long id);

    ZHResult<ZHUser> queryZHUserByOpenId(String openId);

    ZHResult<List<ZHUser>> queryAllUser();

    ZHResult<Void> insertOrReplaceFriendInfo(ZHUser friend);

    /**
     * Filters by a Byte[] tag, which holds boxed bytes rather than a byte[], and pages with an
     * offset and a limit.
     */
    ZHResult<List<ZHUser>> queryFriendList(Byte[] tag, int offset, int limit);
}
