/*
 * Serializable holder that pairs a group's plugin menu items with a refresh time; both fields are
 * plain mutable values with no checks.
 */
package com.meltara.zh.sdk.im.api.ext_cmb;

import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 一个群的插件菜单，及其最早的刷新时间
 */
public class BoardMenuGroup implements Serializable {
    /**
     * 小于 0 表示还没有刷新时间
     */
    private long refreshTime = -1;
    /**
     * Null until it is set; the setter stores the given list itself, so the caller and this object
     * share one list.
     */
    private List<BoardMenuInfo> infoList;

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public List<BoardMenuInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<BoardMenuInfo> infoList) {
        this.infoList = infoList;
    }
}
