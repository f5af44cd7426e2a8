package com.meltara.zh.sdk.im.api.avatar;

/**
 * 头像信息
 */
public interface AvatarInfo {

    /**
     * @return 头像所属的用户、群或公众号 id
     */
    long actorId();

    /**
     * @return 本地头像 id
     */
    String localId();

    /**
     * @return 是否有更新的头像尚未下载
     */
    boolean hasNew();

    /**
     * @return 本地头像文件路径，没有时为 null
     */
    String localPath();
}
