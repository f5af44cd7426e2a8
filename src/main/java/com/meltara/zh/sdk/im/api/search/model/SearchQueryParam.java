/*
 * Mutable base holder for the keyword and result count, which the date and message query
 * subclasses inherit.
 */
package com.meltara.zh.sdk.im.api.search.model;

public class SearchQueryParam {
    /**
     * 关键字
     */
    public String keyWord;
    /**
     * 从客户端进入搜索页面，显示 ‘#条相关聊天记录’,拿到聊天记录的总数
     */
    public int resultNum;
}
