package com.meltara.zh.sdk.im.api.favorite;

import com.meltara.zh.sdk.im.api.favorite.constant.FavoriteChangeType;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;

/**
 * One entry of a favorite-list change, paired with whether it was added or deleted.
 */
public interface FavoriteChangeResult {

    FavoriteChangeType getType();

    IFavoriteMsg getMsg();
}
