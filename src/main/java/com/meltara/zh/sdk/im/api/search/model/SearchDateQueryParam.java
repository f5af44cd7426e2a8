/*
 * Query parameters for a keyword search that is limited to a time window and scoped either to
 * oneself or to one group.
 */
package com.meltara.zh.sdk.im.api.search.model;

public class SearchDateQueryParam extends SearchQueryParam {
    /**
     * 搜索本人或本群。targetId为0：本人 其他：本群
     */
    public long targetId;
    /**
     * 搜索的开始时间
     */
    public long fromTime;
    /**
     * 搜索的截止时间
     */
    public long toTime;
}
