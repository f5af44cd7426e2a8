package com.meltara.zh.sdk.im.api.favorite;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.message.model.IMessage;

import java.util.List;

/**
 * 收藏管理
 */
public interface FavoriteManager {

    /**
     * 收藏一条消息
     *
     * @param favMessage 消息
     * @return 结果
     */
    Result<Void> addFavorite(IMessage favMessage);

    /**
     * 全部收藏
     *
     * @return 收藏列表
     */
    Result<List<IFavoriteMsg>> getFavoriteList();

    /**
     * 尚未同步到服务器的收藏
     *
     * @return 收藏列表
     */
    Result<List<IFavoriteMsg>> getAllNotSyncFavoriteList();

    /**
     * 分页查询收藏
     *
     * @param start    起始位置
     * @param pageSize 每页数量
     * @return 收藏列表
     */
    Result<List<IFavoriteMsg>> getFavoriteList(int start, int pageSize);

    /**
     * 删除收藏
     *
     * @param msgInfo 收藏
     * @return 结果
     */
    Result<Void> removeFavoriteMsg(IFavoriteMsg msgInfo);

    /**
     * 与服务器同步收藏列表
     *
     * @param callback 回调
     */
    void syncFavoriteList(ResultCallback<Void> callback);

    /**
     * 上传尚未同步的收藏附件
     *
     * @param callback 回调
     */
    void pushNotSyncAttachment(ResultCallback<Void> callback);

    /**
     * 监听收藏列表变化
     *
     * @return 观察者
     */
    Observation<List<FavoriteChangeResult>> observeFavoriteMsgListChange();

    /**
     * 监听一条收藏的更新
     *
     * @param favoriteMsg 收藏
     * @return 观察者
     */
    Observation<IFavoriteMsg> observeFavoriteMsgUpdate(IFavoriteMsg favoriteMsg);

    /**
     * 根据 id 查询收藏
     *
     * @param messageId 收藏 id
     * @return 收藏
     */
    Result<IFavoriteMsg> queryFavoriteMsg(String messageId);
}
