/*
 * Serializable, mutable plugin menu item with plain getters and setters. Equality and hashing use
 * only systemID and menuID, so two items that differ only in title, icon, tag or other fields are
 * equal and collide in sets and maps.
 */
package com.meltara.zh.sdk.im.api.ext_yst;

import java.io.Serializable;

/**
 * 键盘插件菜单项。systemID 与 menuID 一起标识一个菜单
 */
public class BoardMenuInfo implements Serializable {
    private String title;
    private String targetUrl;
    private String icon;
    private String systemID;
    private String menuID;
    private int tag;
    /**
     * 支持的会话类型，逗号分隔
     */
    private String sessionTypes;
    private String userID;
    private long reFreshTime;
    /**
     * Stored and returned as the same array reference, so callers share the array and can change
     * it.
     */
    private byte[] iconData;
    private boolean delete;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSystemID() {
        return systemID;
    }

    /**
     * Changing systemID or menuID after the item is in a hash-based collection changes its hash,
     * and the collection can no longer find it.
     */
    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getSessionTypes() {
        return sessionTypes;
    }

    public void setSessionTypes(String sessionTypes) {
        this.sessionTypes = sessionTypes;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public long getReFreshTime() {
        return reFreshTime;
    }

    public void setReFreshTime(long reFreshTime) {
        this.reFreshTime = reFreshTime;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public void setIconData(byte[] iconData) {
        this.iconData = iconData;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    /**
     * Same key as the KeyboardItem table: systemID and menuID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof rejects null, so equals(null) returns false.
        if (!(o instanceof BoardMenuInfo)) {
            return false;
        }
        BoardMenuInfo other = (BoardMenuInfo) o;
        // A null ID equals only another null ID; for example, two items with systemID null and
        // menuID "m1" are equal.
        return equalStr(systemID, other.systemID) && equalStr(menuID, other.menuID);
    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, and the result is 31 times the systemID hash plus the menuID
        // hash, which matches equals.
        int result = systemID != null ? systemID.hashCode() : 0;
        return 31 * result + (menuID != null ? menuID.hashCode() : 0);
    }

    /**
     * Null-tolerant comparison: true when both strings are null, false when only one is null.
     */
    private static boolean equalStr(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
