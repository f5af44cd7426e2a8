/*
 * Keyword search parameters that narrow the search to one peer or cover all peers.
 */
package com.meltara.zh.sdk.im.api.search.model;

public class SearchMsgQueryParam extends SearchQueryParam {
    /**
     * 联系人的id(外部用户id或群id)，为0表示全部查询
     */
    public long peerId;
}
