/*
 * Pull request whose success handler applies a server delta to the local favorite store. Deleted
 * items are removed by id and modified items are inserted or updated. One change event per item is
 * then published as a single list. The returned version is stored, and the pending server version
 * cleared, only when the server reports the pull finished. The caller gets lastMsgId and isFinish
 * to drive the next pull.
 */
package com.meltara.zh.sdk.im.logic.black.service.favorite;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.favorite.constant.FavoriteChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHFavoriteMsg;
import com.meltara.zh.sdk.im.protocol.favorite.PullFavoriteMsgBroker;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 拉取历史记录时候的请求信息。
 * callback 拉取结束后的回调函数，成功时返回的info里有最后一条消息id。
 */
public class PullFavoriteMsgReq extends PullFavoriteMsgBroker {
    /**
     * Must not be null, because both result handlers call it without a check.
     */
    private ResultCallback<PullFavoriteInfo> mCallback = null;

    public PullFavoriteMsgReq(String lastMsgId, long userId, ResultCallback<PullFavoriteInfo> callback) {
        // The parent takes userId first and lastMsgId second, the reverse of this constructor's
        // parameter order.
        super(userId, lastMsgId);
        this.mCallback = callback;
    }

    @Override
    protected void onPullFavoriteMsgOK(String lastMsgId, String version, boolean isFinish, List<ZHFavoriteMsg> delList, List<ZHFavoriteMsg> modList) {

        ZLog.D("PULL the msg success ");
        List<String> delIdList = new ArrayList<>();
        FavoriteChangeEventList list = new FavoriteChangeEventList();
        // Deletions go into the event list before additions, so listeners see them first. For
        // example, 2 deletions and 3 modifications give 5 events: DELETE, DELETE, ADD, ADD, ADD.
        // Both lists must be non-null, since size is called on each.
        if (delList.size() > 0) {
            for (ZHFavoriteMsg model : delList) {
                delIdList.add(model.getId());
                list.add(new FavoriteChangeEvent(model, FavoriteChangeType.DELETE));
            }
        }
        if (modList.size() > 0) {
            for (int i = 0; i < modList.size(); ++i) {
                // Every modified item is reported as ADD, whether it is new or changed.
                list.add(new FavoriteChangeEvent(modList.get(i), FavoriteChangeType.ADD));
            }
        }

        // Runs even when the lists are empty. Removal happens before insert or update.
        ZHClientBlack.service(FavoriteService.class).fastRemoveMsg(delIdList);
        ZHClientBlack.service(FavoriteService.class).fastInsertOrUpdate(modList);
        // Nothing is published when the server returned no changes.
        if(!list.getList().isEmpty()){
            GodsEye.global().publish(GodsEye.possessOn(list));
        }

        // On a partial pull both stored versions stay untouched, so they change only once the
        // whole history has arrived.
        if (isFinish) {
            ImUserSet.get(ImUserSet.Module.Favorite).put("favorite_version", version);
            ImUserSet.get(ImUserSet.Module.Favorite).put("favorite_server_version", "");
        }

        // The version is not passed in here, so the caller's info always has a null version.
        PullFavoriteInfo info = new PullFavoriteInfo(lastMsgId,isFinish);

        mCallback.onSuccess(info);
    }

    @Override
    protected void onPullFavoriteMsgFailed(String error) {
        ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FAVORITE_SUBTYPE_SYNC_FAVORITE_LIST).content("从服务端同步收藏列表+"+error));
        // The server's error text goes only to the log. The caller gets a fixed code and message.
        mCallback.onFailed(207010, "从服务端拉取漫游的收藏消息失败");
    }
}
