/*
 * Holds one serializable conversation theme record in public mutable fields: owner user id, theme
 * and icon paths, status, and a built-in flag.
 */
package com.meltara.zh.sdk.im.api.ext_yst;

import java.io.Serializable;

/**
 * 会话主题，按用户 id 存取
 */
public class SessionTheme implements Serializable {
    public int theme_id;
    public String token;
    public long userId;
    public String name;
    public String themePath;
    public String iconPath;
    public int status;
    /**
     * 是否是内置资源
     */
    public boolean isInnerResource;
}
