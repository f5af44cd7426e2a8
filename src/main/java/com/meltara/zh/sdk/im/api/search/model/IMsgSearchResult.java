/*
 * Parcelable message search hit that can nest further hits of the same type, so one result can
 * stand for a group of related messages with a count.
 */
package com.meltara.zh.sdk.im.api.search.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.message.model.IMessage;

import java.util.List;

public interface IMsgSearchResult extends Parcelable {

    String getSummerResult();

    /**
     * @return '查看关联的聊天记录'
     */
    int getMsgResultNum();
    /**
     * @return 当有多条匹配时，为空
     */
    IMessage getMsgResult();

    /**
     * @return 关联的聊天记录
     */
    List<IMsgSearchResult> getMsgSearchResults();
}
