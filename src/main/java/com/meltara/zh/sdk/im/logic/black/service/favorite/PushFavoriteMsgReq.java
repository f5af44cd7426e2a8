/*
 * Push request for local favorite changes. On success, the ids the server lists as modified are
 * marked synced locally and the ids it lists as deleted are removed. The returned version is then
 * saved as favorite_server_version, which a finished pull clears, and finally the callback
 * receives null.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.protocol.favorite.PushFavoriteMsgBroker;

import java.util.List;

/**
 * 发起收藏消息同步请求
 * 1.上传收藏消息同步请求，等返回
 * 2.把已经上传服务器的收藏消息标记成已同步
 * 3.删除上传到服务器上删除的收藏消息
 */
public class PushFavoriteMsgReq extends PushFavoriteMsgBroker {
    /**
     * Not null-checked, and both handlers call it.
     */
    private final ResultCallback<Void> mCallback;

    public PushFavoriteMsgReq(List<ZHFavoriteMsg> modifyList, long userId, ResultCallback<Void> callback) {

        super(modifyList, userId);
        mCallback = callback;
    }
    @Override
    protected void onPushFavoriteMsgOK(String version, List<String> delList, List<String> modifyList) {

        ZHClientBlack.service(FavoriteService.class).fastUpdateSync(modifyList);

        ZHClientBlack.service(FavoriteService.class).fastRemoveMsg(delList);

        ImUserSet.get(ImUserSet.Module.Favorite).put("favorite_server_version", version);

        mCallback.onSuccess(null);
    }

    @Override
    protected void onPushFavoriteMsgFailed(String error) {

        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_SYNC_FAVORITE_LIST).content("向服务端同步收藏列表+"+error));
        // Unlike the pull failure, the server's error text is appended to the message given to the
        // caller.
        mCallback.onFailed(207012, " 收藏消息上传失败:"+error);
    }

}
