/*
 * Declares public account operations. Refresh, search, follow, menu and setting calls report
 * through a ResultCallback, while local reads and writes of ZHPublic records return a ZHResult.
 * Menus travel as ZHPublicMenu, and the full-list refresh delivers a RefreshResult.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;

import java.util.List;

public interface PublicService {

    void refreshCommendPublicList(ResultCallback<List<ZHPublic>> callback);

    void refreshFollowedPublicList(ResultCallback<Integer> callback);

    /**
     * Takes the user id as an int, whereas the other ids in this interface are long.
     */
    void refreshTotalPublicList(int uid, ResultCallback<RefreshResult> callback);

    /**
     * Pages with an offset and a limit.
     */
    void searchPublic(String key, int offset, int limit, ResultCallback<List<ZHPublic>> callback);

    void refreshPublicInfo(long id, ResultCallback<ZHPublic> callback);

    void follow(long id, boolean isFollow, ResultCallback<Void> callback);

    /**
     * The parameter named menuList is the ResultCallback that receives the list, not the list
     * itself.
     */
    void refreshPublicMenuList(long pid, ResultCallback<List<ZHPublicMenu>> menuList);

    ZHResult<Void> updateZHPublic(ZHPublic zhPublic);

    void setDND(long publicId, boolean dnd, ResultCallback<Void> callback);

    void sendMenuMsg(long pid, ZHPublicMenu zhPublicMenu, ResultCallback<Void> callback);

    ZHResult<Void> deletePublicById(long pid);

    ZHResult<Void> deletePublicList(List<Long> pids);

    ZHResult<Void> insertZHPublic(ZHPublic zhPublic);

    ZHResult<ZHPublic> queryPublicInfo(long pid);

    ZHResult<Void> setMsgTimeLimit(long pid, int msgTimeLimit);

    /**
     * Takes a start position but no limit, unlike searchPublic.
     */
    ZHResult<List<ZHPublic>> queryFollowedPublicList(long unread, int start);

    void setReceiveMsg(long pid, boolean isReceive, ResultCallback<Void> callback);

    /**
     * @return 关注的公众号数量
     */
    ZHResult<Integer> getFollowPublicCount();

}
