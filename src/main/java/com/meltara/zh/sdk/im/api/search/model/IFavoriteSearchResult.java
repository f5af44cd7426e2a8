/*
 * Parcelable search hit that wraps a favorited message together with the contact or group name and
 * a summary string for display.
 */
package com.meltara.zh.sdk.im.api.search.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;

public interface IFavoriteSearchResult extends Parcelable {

    IFavoriteMsg getFavoriteMsg();
    /**
     * @return 联系人/群名称
     */
    String getTargetName();

    /**
     * @return  带关键字高亮/或功能名称
     */
    String getSummerResult();
}
